/*
 * Holds one prediction task, tied to its record through predictRecordId, with status, task id,
 * input, error message, timestamps and deleted flag. Unlike the record's string fields, the output
 * is kept as a typed StandardResponse wrapping RunGraphResponseV2. Lombok supplies accessors, a
 * builder and both constructors.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.vo.predict.client.RunGraphResponseV2;
import com.alibaba.muse.common.vo.predict.client.StandardResponse;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 预测任务表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PredictTaskVO implements Serializable {

    /**
     * Fixed serialization version id; keep it unchanged so serialized tasks still deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 微服务唯一标识
     */
    private Long id;

    /**
     * 预测记录id
     */
    private Long predictRecordId;

    /**
     * 预测状态
     */
    private String predictStatus;

    /**
     * 预测任务id
     */
    private String operateTaskId;

    /**
     * 预测输入
     */
    private String predictInput;

    /**
     * 预测输出
     */
    private StandardResponse<RunGraphResponseV2> predictOutput;

    /**
     * 错误信息
     */
    private String errorMessage;

    /**
     * 记录创建时间
     */
    private Date gmtCreate;

    /**
     * 记录修改时间
     */
    private Date gmtModified;

    /**
     * 是否已删除
     */
    private Integer deleted;
}
