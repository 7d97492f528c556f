package com.alibaba.muse.common.exception;

import com.alibaba.muse.common.response.ResponseCode;

/**
 * 模型版本异常，用于处理与模型版本相关的错误。
 * 提供多种构造函数以满足不同的错误处理需求。
 */
public class ModelVersionException extends DesktopException {

    /**
     * 使用指定的响应代码构造 ModelVersionException.
     *
     * @param responseCode 表示错误情况的 ResponseCode 响应代码枚举值
     */
    public ModelVersionException(ResponseCode responseCode) {
        super(responseCode);
    }

    /**
     * 使用指定的错误代码和错误信息构造 ModelVersionException.
     *
     * @param code    与错误相关的错误代码
     * @param message 与错误相关的详细信息
     */
    public ModelVersionException(Integer code, String message) {
        super(code, message);
    }

    /**
     * 断言对象不为空，如果对象为空则抛出 ModelVersionException 异常
     *
     * @param object 待检查的对象
     * @throws ModelVersionException 如果传入的对象为空
     */
    public static void assertNotNull(Object object) {
        // Only null fails, so empty values pass. A failure always uses MODEL_VERSION_NOT_EXIST,
        // not the plain model code.
        if (object == null) {
            throw new ModelVersionException(ResponseCode.MODEL_VERSION_NOT_EXIST);
        }
    }

    /**
     * 断言更新操作是否成功，如果更新失败则抛出 ModelVersionException 异常。
     *
     * @param success 表示更新是否成功的布尔值
     * @throws ModelVersionException 如果更新操作失败
     */
    public static void assertUpdateSuccess(boolean success) {
        // Callers must reduce the update result to a boolean first. False always maps to
        // MODEL_VERSION_UPDATE_ERROR.
        if (!success) {
            throw new ModelVersionException(ResponseCode.MODEL_VERSION_UPDATE_ERROR);
        }
    }
}
