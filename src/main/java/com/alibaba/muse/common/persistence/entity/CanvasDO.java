/*
 * MyBatis-Flex entity for the canvas table, holding a canvas's name, description, linked workflow
 * version and graph. The graph is written as JSON through MuseJacksonTypeHandler and read back as
 * GraphSchemaV2. Timestamps go through SqliteDateTypeHandler.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.common.basic.GraphSchemaV2;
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
 * 画布
 */
@Table("canvas")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class CanvasDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database-generated key: null until the row is inserted, so an insert must not set it by
     * hand.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;
    /**
     * 画布名称
     */
    private String name;
    /**
     * 画布说明
     */
    private String description;
    /**
     * 关联的工作流版本 ID
     */
    private Long relatedWorkflowVersionId;
    /**
     * 画布图结构数据（直接存储 JSON 结构）
     */
    @Column(typeHandler = MuseJacksonTypeHandler.class)
    private GraphSchemaV2 graphSchema;
    /**
     * 封面图片URL
     */
    private String coverImage;
    /**
     * 创建时间
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;
    /**
     * 修改时间
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;
    /**
     * 是否逻辑删除
     */
    private Integer deleted;
}
