package com.alibaba.muse.common.exception;

import com.alibaba.muse.common.response.ResponseCode;

/**
 * 任务异常，用于处理与任务相关的错误。
 */
public class TaskException extends DesktopException {

    /**
     * 使用指定的响应代码构造 TaskException.
     *
     * @param responseCode 表示错误情况的 ResponseCode 响应代码枚举值
     */
    public TaskException(ResponseCode responseCode) {
        // This is the only constructor, so a task error always comes from a ResponseCode.
        super(responseCode);
    }

    /**
     * 断言对象不为空，如果对象为空则抛出 TaskException 异常
     *
     * @param object 待检查的对象
     * @throws TaskException 如果传入的对象为空
     */
    public static void assertNotNull(Object object) {
        // Only null fails, so empty values pass. A failure always uses TASK_NOT_EXIST.
        if (object == null) {
            throw new TaskException(ResponseCode.TASK_NOT_EXIST);
        }
    }

    /**
     * 断言更新操作是否成功，如果更新失败则抛出 TaskException 异常。
     *
     * @param success 表示更新是否成功的布尔值
     * @throws TaskException 如果更新操作失败
     */
    public static void assertUpdateSuccess(boolean success) {
        // False always maps to TASK_UPDATE_ERROR. Callers decide what counts as success.
        if (!success) {
            throw new TaskException(ResponseCode.TASK_UPDATE_ERROR);
        }
    }
}
