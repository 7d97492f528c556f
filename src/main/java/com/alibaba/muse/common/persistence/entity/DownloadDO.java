/*
 * MyBatis-Flex entity for the download table, tracking one file's source, destination, owning
 * resource and progress. resourceType and downloadStatus use MyBatis EnumTypeHandler, which stores
 * the constant's name, so renaming an enum constant leaves existing rows unreadable. Progress is
 * kept as downloadSize and downloadSpeed alongside the expected resourceSize, and timestamps go
 * through SqliteDateTypeHandler.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.ibatis.type.EnumTypeHandler;

import java.io.Serializable;
import java.util.Date;

/**
 * 下载任务（一行一个文件）
 */
@Table("download")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class DownloadDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto key: null on a fresh builder or no-arg instance, and filled by the database on insert.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;
    /**
     * 描述
     */
    private String description;
    /**
     * 下载地址
     */
    private String sourceUrl;
    /**
     * 下载时携带的 cookie
     */
    private String cookie;
    /**
     * 本地保存路径
     */
    private String destPath;
    /**
     * 所属资源类型
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private ResourceType resourceType;
    /**
     * 所属资源 ID
     */
    private Long resourceId;
    /**
     * 文件大小
     */
    private Long resourceSize;
    /**
     * 下载状态
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private DownloadStatus downloadStatus;
    /**
     * 已下载大小
     */
    private Long downloadSize;
    /**
     * 下载速度
     */
    private Long downloadSpeed;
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
