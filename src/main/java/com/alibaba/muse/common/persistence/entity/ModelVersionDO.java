/*
 * Maps a row of the model_version table to a Java object through MyBatis-Flex, with Lombok
 * generating accessors, a builder and both constructors. List fields are stored as JSON text,
 * enums by constant name, and timestamps through a dedicated date handler.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import com.mybatisflex.core.handler.Fastjson2TypeHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.ibatis.type.EnumTypeHandler;

/**
 * 模型版本数据库实体
 *
 */
@Data
@Table(value = "model_version")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ModelVersionDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this key on insert, so leave id null when building a new row.
     */
    @Id(keyType=KeyType.Auto)
    private Long id;
  
    private Long modelId;

    private String versionName;

    private Long versionOrder;

    private String versionUname;
   
    /**
     * Fastjson2TypeHandler writes the list as one JSON array string and parses it back on read;
     * coverImages and triggerWords are stored the same way.
     */
    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<String> path = new ArrayList<>();

    private Long size;

    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<String> coverImages = new ArrayList<>();

    private String description;

    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<String> triggerWords = new ArrayList<>();

    private String format;

    /**
     * MyBatis EnumTypeHandler stores the constant's name, so renaming a StableDiffusionVersion or
     * SyncStatus constant breaks reading existing rows.
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private StableDiffusionVersion stableDiffusionVersion;

    @Column(typeHandler = EnumTypeHandler.class)
    private SyncStatus syncStatus;

    private Long originId;

    private String originOwnerName;

    private String originOrganizationName;

    private Long originGmtModified;

    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;

    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;

    private Integer deleted;

}
