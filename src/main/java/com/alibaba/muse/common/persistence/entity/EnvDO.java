/*
 * MyBatis-Flex entity for the env table, describing the python environment built for one node
 * package version. path is converted by MusePathTypeHandler on read and write. requirements and
 * installedPackages are JSON arrays converted by Fastjson2TypeHandler, so they round-trip as List
 * of String. Timestamps use SqliteDateTypeHandler, and the remaining fields are plain columns.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.infra.util.MusePathTypeHandler;
import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import com.mybatisflex.core.handler.Fastjson2TypeHandler;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 节点包版本的 python 环境
 */
@Table("env")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class EnvDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto key: null until insert; packageVersionId, not this id, links the environment to its
     * package version.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;
    /**
     * 节点包版本 ID
     */
    private Long packageVersionId;
    /**
     * 环境名称
     */
    private String name;
    /**
     * 环境版本
     */
    private String version;
    /**
     * site-packages 路径，与节点包版本路径一样相对资源目录存储
     */
    @Column(typeHandler = MusePathTypeHandler.class)
    private String path;
    /**
     * 描述
     */
    private String description;
    /**
     * build Id
     */
    private String buildId;
    /**
     * 作者
     */
    private String author;
    /**
     * 封面
     */
    private String coverImage;
    /**
     * python 版本
     */
    private String pythonVersion;
    /**
     * 基础环境名称
     */
    private String from;
    /**
     * 平台
     */
    private String platform;
    /**
     * 依赖
     */
    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<String> requirements;
    /**
     * 已安装的包
     */
    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<String> installedPackages;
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
