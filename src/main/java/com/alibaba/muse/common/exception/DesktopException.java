/*
 * Unchecked business exception that carries a numeric code alongside its message. The ResponseCode
 * constructor copies both the code and the message from the given ResponseCode.
 */
package com.alibaba.muse.common.exception;

import com.alibaba.muse.common.response.ResponseCode;

/**
 * 业务异常基类，code 由 GlobalExceptionHandler 返回给前端
 */
public class DesktopException extends RuntimeException {

    private final Integer code;

    public DesktopException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public DesktopException(ResponseCode responseCode) {
        this(responseCode.getCode(), responseCode.getMsg());
    }

    public Integer getCode() {
        return code;
    }
}
