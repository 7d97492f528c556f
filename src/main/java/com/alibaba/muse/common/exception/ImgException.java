package com.alibaba.muse.common.exception;

import com.alibaba.muse.common.response.ResponseCode;

/**
 * 图片异常，用于处理与图片相关的错误。
 * 继承自DesktopException，提供多种构造函数以适应不同的错误处理需求。
 */
public class ImgException extends DesktopException {

    /**
     * 使用指定的响应代码构造 ImgException.
     *
     * @param responseCode 表示错误情况的 ResponseCode 响应代码枚举值
     */
    public ImgException(ResponseCode responseCode) {
        super(responseCode);
    }

    /**
     * 使用指定的错误代码和错误信息构造 ImgException.
     *
     * @param code    与错误相关的错误代码
     * @param message 与错误相关的详细信息
     */
    public ImgException(Integer code, String message) {
        super(code, message);
    }

    /**
     * 断言对象不为空，如果对象为空则抛出 ImgException 异常
     *
     * @param object 待检查的对象
     * @throws ImgException 如果传入的对象为空
     */
    public static void assertNotNull(Object object) {
        // Only null fails; empty strings or empty collections pass. A failure always uses
        // IMG_NOT_EXIST, never a caller-chosen code or message.
        if (object == null) {
            throw new ImgException(ResponseCode.IMG_NOT_EXIST);
        }
    }
}
