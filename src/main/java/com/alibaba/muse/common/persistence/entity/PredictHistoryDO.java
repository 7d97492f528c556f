/*
 * MyBatis-Flex entity for rows of the predict_history table, pairing a predict task id and mode
 * with an image path and its context text. Creation and modification dates pass through
 * SqliteDateTypeHandler, and deleted holds a logical-delete flag. Lombok generates the accessors,
 * builder and both constructors.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;

import java.io.Serial;
import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The id uses KeyType.Auto, so the database assigns it on insert.
 */
@Table(value = "predict_history")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PredictHistoryDO implements Serializable {
    /**
     * serialVersionUID
     */
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Id(keyType = KeyType.Auto)
    private Long id;

    /**
     * predictTaskId
     */
    private Long predictTaskId;

    /**
     * 任务Mode
     */
    private String predictMode;

    /**
     * imagePath
     */
    private String imagePath;

    /**
     * imageContext
     */
    private String imageContext;

    /**
     * gmtCreate
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;

    /**
     * gmtModified
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;

    /**
     * 逻辑删除
     */
    private Integer deleted;
}
