/*
 * Holds one prediction record's mode, request, status, timestamps and deleted flag; Lombok
 * generates accessors, equals, hashCode, toString, a builder, and no-argument and all-argument
 * constructors.
 */
package com.alibaba.muse.common.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 预测记录表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PredictRecordVO implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes earlier serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 微服务唯一标识
     */
    private Long id;

    /**
     * 预测模式
     */
    private String predictMode;

    /**
     * 预测请求，推理参数
     */
    private String predictRequest;

    /**
     * 预测状态
     */
    private String predictStatus;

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
