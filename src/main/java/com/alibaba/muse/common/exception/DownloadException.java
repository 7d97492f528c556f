/*
 * Exception that always carries code 203 with the caller's message.
 */
package com.alibaba.muse.common.exception;

/**
 * 下载异常
 */
public class DownloadException extends DesktopException {

    private static final Integer code = 203;

    public DownloadException(String message) {
        super(code, message);
    }
}
