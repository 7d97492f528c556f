/*
 * Generic result envelope holding a code, message, payload and success flag; the error factory
 * widens an Integer code to Long and marks the result unsuccessful.
 */
package com.alibaba.muse.common.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 通用返回结构，也是商店接口内层的返回结构
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Response<T> {

    /**
     * 状态码（商店的错误码可超出 int 范围）
     */
    private Long code;

    private String message;

    private T data;

    private Boolean success;

    public static <T> Response<T> error(Integer code, String message, T data) {
        // A null code stays null instead of being unboxed, so callers may pass no code without a
        // NullPointerException.
        return new Response<>(code == null ? null : code.longValue(), message, data, false);
    }
}
