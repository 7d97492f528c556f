/*
 * Exception passing a caller-chosen code and message to DesktopException.
 */
package com.alibaba.muse.common.exception;

public class PredictException extends DesktopException {

    public PredictException(Integer code, String message) {
        super(code, message);
    }

}
