/*
 * Exception that always carries code 202 with the caller's message.
 */
package com.alibaba.muse.common.exception;

/**
 * 阻塞异常
 */
public class BlockException extends DesktopException {

    private static final Integer code = 202;

    public BlockException(String message) {
        super(code, message);
    }
}
