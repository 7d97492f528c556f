/*
 * Exception that always carries code 201 with the caller's message.
 */
package com.alibaba.muse.common.exception;

/**
 * 警告异常，用于提示（告警）
 */
public class WarningException extends DesktopException {

    private static final Integer code = 201;

    public WarningException(String message) {
        super(code, message);
    }
}
