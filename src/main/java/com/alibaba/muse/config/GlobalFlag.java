/*
 * Process-wide status flags, all starting false; volatile makes each write visible to other
 * threads.
 */
package com.alibaba.muse.config;

public class GlobalFlag {

    public static volatile Boolean predictServiceAlive = false;

    public static volatile Boolean downloadServiceAlive = false;

    public static volatile Boolean minioServiceAlive = false;

    public static volatile Boolean shutdown = false;
}
