/*
 * Maps one predict_task row through MyBatis-Flex, with Lombok-generated accessors, constructors
 * and builder. It keeps a Long predictRecordId for the owning prediction record. The typed
 * predictOutput column is converted to and from storage by MuseJacksonTypeHandler, and both
 * timestamps go through SqliteDateTypeHandler.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.common.vo.predict.client.RunGraphResponseV2;
import com.alibaba.muse.common.vo.predict.client.StandardResponse;
import com.alibaba.muse.infra.util.MuseJacksonTypeHandler;
import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * mapper 实体类
 * </p>
 */
@Data
@Table("predict_task")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PredictTaskDO implements Serializable {

    /**
     * Pinned so Java serialization does not derive a version from the class layout; keep it unless
     * older serialized instances must be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With the Auto key type the database assigns id on insert, so builders should leave it null.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;

    /**
     * 预测记录 id
     */
    private Long predictRecordId;

    /**
     * 状态
     */
    private String predictStatus;

    /**
     * 操作任务 taskId
     */
    private String operateTaskId;

    /**
     * 推理请求
     */
    private String predictInput;

    /**
     * 推理响应
     */
    @Column(typeHandler = MuseJacksonTypeHandler.class)
    private StandardResponse<RunGraphResponseV2> predictOutput;

    /**
     * 错误信息
     */
    private String errorMessage;

    /**
     * gmt_create
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;

    /**
     * gmt_modified
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;

    /**
     * deleted
     */
    private Integer deleted;

}
