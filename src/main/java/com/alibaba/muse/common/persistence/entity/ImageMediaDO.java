/*
 * MyBatis-Flex entity for the image_media table, holding one stored image or other media item.
 * mediaType and syncStatus are stored by enum name through EnumTypeHandler, and url passes through
 * MuseUrlTypeHandler. The origin fields describe where the item came from. originGmtModified is a
 * plain Long, not a Date handled by SqliteDateTypeHandler like gmtCreate and gmtModified, so it
 * keeps whatever number it is given.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.common.enums.MediaType;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.infra.util.MuseUrlTypeHandler;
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
 * 素材（图片/视频等媒体）
 */
@Table("image_media")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class ImageMediaDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto key: null until insert. Size, width and height are Long columns, and may be null when
     * unknown.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;
    /**
     * 名称
     */
    private String name;
    /**
     * 来源类型，如 generate
     */
    private String sourceType;
    /**
     * 媒体类型
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private MediaType mediaType;
    /**
     * 文件大小
     */
    private Long size;
    /**
     * 宽
     */
    private Long width;
    /**
     * 高
     */
    private Long height;
    /**
     * minio 地址，读取时 host 换成当前配置
     */
    @Column(typeHandler = MuseUrlTypeHandler.class)
    private String url;
    /**
     * 标签（JSON 文本）
     */
    private String imageTags;
    /**
     * 描述
     */
    private String description;
    /**
     * 扩展信息
     */
    private String extraInfo;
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
     * 修改时间
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;
    /**
     * 是否逻辑删除
     */
    private Integer deleted;
    /**
     * 同步状态
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private SyncStatus syncStatus;
}
