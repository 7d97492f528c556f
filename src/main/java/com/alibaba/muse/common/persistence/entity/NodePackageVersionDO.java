package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.infra.util.MusePathTypeHandler;
import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import com.mybatisflex.core.handler.Fastjson2TypeHandler;

import java.io.Serial;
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
 * 版本号
 *
 */
@Table(value = "node_package_version")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NodePackageVersionDO implements Serializable {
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
     * package Id
     */
    private Long packageId;

    /**
     * build Id
     */
    private String buildId;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 版本排序号
     */
    private Long versionOrder;

    /**
     * 版本描述
     */
    private String description;

    /**
     * debug调试端口
     */
    private Integer debugPort;

    /**
     * 路径
     */
    @Column(typeHandler = MusePathTypeHandler.class)
    private String path;

    /**
     * 封面列表
     */
    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<String> coverImages = new ArrayList<>();

    /**
     * 来源ID
     */
    private Long originId;

    /**
     * 来源拥有者名称
     */
    private String originOwnerName;

    /**
     * 来源组织名
     */
    private String originOrganizationName;

    /**
     * 来源最后修改时间
     */
    private Long originGmtModified;

    /**
     * 创建时间
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;

    /**
     * 最后修改时间
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;

    /**
     * 逻辑删除
     */
    private Integer deleted;

    /**
     * 同步状态
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private SyncStatus syncStatus;
}
