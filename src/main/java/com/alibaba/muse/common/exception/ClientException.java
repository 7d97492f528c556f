/*
 * Exception that forwards a caller-chosen code and message to DesktopException.
 */
package com.alibaba.muse.common.exception;

public class ClientException extends DesktopException{
    public ClientException(Integer code, String message) {
        super(code, message);
    }
}
