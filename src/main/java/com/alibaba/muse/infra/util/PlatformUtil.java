/*
 * Maps the JVM's os.name and os.arch properties to one of three platform labels, and throws for
 * any other system.
 */
package com.alibaba.muse.infra.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformUtil {

    private static final Logger log = LoggerFactory.getLogger(PlatformUtil.class);

    public static String Linux_x64 = "linux-amd64";

    public static String Win_x64 = "windows-amd64";

    public static String Mac_arm64 = "darwin-arm64";

    public static String getPlatformInfo() {
        String platform = "";
        String systemName = System.getProperty("os.name");
        String systemArch = System.getProperty("os.arch");
        log.info("system name: " + systemName + ", system arch: " + systemArch);
        // Mac is recognised only on aarch64, e.g. "Mac OS X" with aarch64 gives darwin-arm64,
        // while a Mac on x86_64 matches no branch and throws. Linux and Windows get the amd64
        // label whatever os.arch says.
        if (systemName.contains("Mac") && systemArch.contains("aarch64")) {
            platform = Mac_arm64;
        } else if (systemName.contains("Linux")) {
            platform = Linux_x64;
        } else if (systemName.contains("Windows")) {
            platform = Win_x64;
        } else {
            throw new RuntimeException("unsupported system");
        }
        return platform;

    }
}
