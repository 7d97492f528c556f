/*
 * Enum pairing each numeric status code with a Chinese message for responses, with entity failures
 * grouped by code range.
 */
package com.alibaba.muse.common.response;

/**
 * 状态码
 */
public enum ResponseCode {

    /**
     * 成功
     */
    SUCCESS(0, "操作成功"),

    /**
     * 失败
     */
    ERROR(1, "操作失败"),

    /**
     * Codes are grouped by hundreds per entity (1000 tasks, 1100 records, 1200 images, 1300 model
     * versions, 1400 workflows, 1500 models); xx00 means not found, higher means an operation
     * failed.
     */
    TASK_NOT_EXIST(1000, "任务不存在"),

    TASK_UPDATE_ERROR(1001, "任务更新失败"),

    RECORD_NOT_EXIST(1100, "记录不存在"),

    RECORD_UPDATE_ERROR(1101, "记录更新失败"),

    IMG_NOT_EXIST(1200, "图片不存在"),

    IMG_UPDATE_ERROR(1201, "图片更新失败"),

    IMG_SAVE_ERROR(1202, "图片保存失败"),

    IMG_COPY_ERROR(1203, "图片复制失败"),

    MODEL_NOT_EXIST(1500, "模型不存在"),

    MODEL_UPDATE_ERROR(1501, "模型更新失败"),

    /**
     * Same message as MODEL_NOT_EXIST, so only the code distinguishes them.
     */
    MODEL_VERSION_NOT_EXIST(1300, "模型不存在"),

    MODEL_VERSION_UPDATE_ERROR(1301, "模型更新失败"),

    WORKFLOW_NOT_EXIST(1400, "工作流不存在"),

    WORKFLOW_UPDATE_ERROR(1401, "工作流更新失败"),

    /**
     * 2001 lies outside the entity ranges.
     */
    HTTP_ERROR(2001, "HTTP 请求错误");

    /**
     * 状态码
     */
    private final Integer code;

    /**
     * 状态消息
     */
    private final String msg;

    /**
     * 构造方法
     *
     * @param code 状态码
     * @param msg  状态消息
     */
    ResponseCode(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * 获取状态码
     *
     * @return 状态码
     */
    public Integer getCode() {
        return code;
    }

    /**
     * 获取状态消息
     *
     * @return 状态消息
     */
    public String getMsg() {
        return msg;
    }
}
