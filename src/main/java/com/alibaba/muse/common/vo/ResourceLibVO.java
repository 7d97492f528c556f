/*
 * Maps one entry of resource_lib through MyBatis-Flex. The entry can be a model, workflow, node
 * package or media item. Fields that apply to only one kind stay null for the other kinds. Because
 * the id repeats across kinds, an entry is identified by id together with resourceType.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.enums.EntitySource;
import com.alibaba.muse.common.enums.MediaType;
import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.infra.util.MuseUrlTypeHandler;
import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.ibatis.type.EnumTypeHandler;

import java.io.Serializable;
import java.util.Date;

/**
 * 资源库条目：视图 resource_lib 合并模型、工作流、节点包、素材
 */
@Table("resource_lib")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ResourceLibVO implements Serializable {

    /**
     * Needed because the class implements Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 所属表的主键（模型/工作流/节点包/素材 ID），只在同一 resourceType 内唯一
     */
    @Id
    private Long id;

    /**
     * Display name shared by all four kinds of resource.
     */
    private String name;

    /**
     * MUSE_MODEL / MUSE_WORKFLOW / MUSE_NODE_PACKAGE / MUSE_IMAGE_MEDIA
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private ResourceType resourceType;

    /**
     * 封面，为空时由 ResourceLibService 从版本里补
     */
    @Column(typeHandler = MuseUrlTypeHandler.class)
    private String coverImage;

    /**
     * Id of the counterpart this entry came from; see entitySource below.
     */
    private Long originId;

    /**
     * SHOP（有 originId）或 LOCAL
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private EntitySource entitySource;

    /**
     * 模型类型，仅模型有
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private ModelType type;

    /**
     * 仅模型有
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private StableDiffusionVersion stableDiffusionVersion;

    /**
     * 仅素材有
     */
    @Column(typeHandler = EnumTypeHandler.class)
    private MediaType mediaType;

    /**
     * Dates are mapped by SqliteDateTypeHandler instead of MyBatis's default date handling.
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;

    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;
}
