/*
 * Carries one workflow version's data between layers, with Lombok generating accessors, equals,
 * hashCode, toString, a builder and both no-argument and all-argument constructors. The
 * all-argument constructor takes the fields in declaration order, so reordering fields changes its
 * parameter order. The origin fields keep the source version's identity and owner, and its
 * modification time as a Long rather than a Date.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.basic.GraphSchemaV2;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serial;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 工作流版本信息VO类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WorkflowVersionVO implements Serializable {

    /**
     * Keeping this fixed lets serialized instances still load after compatible field changes;
     * altering it makes previously serialized data fail to deserialize.
     */
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    private Long id;

    /**
     * 关联的工作流ID
     */
    private Long workflowId;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 版本描述
     */
    private String description;

    /**
     * 图Schema
     */
    private GraphSchemaV2 graphSchema;

    /**
     * 工作流预览图
     */
    private String workflowPreview;

    /**
     * 工作流结构化数据
     */
    private String workflowInfo;

    /**
     * 封面图列表
     */
    private List<String> coverImages;

    /**
     * 原始版本ID
     */
    private Long originId;

    /**
     * 原始版本所有者
     */
    private String originOwnerName;

    /**
     * 原始版本组织
     */
    private String originOrganizationName;

    /**
     * 原始版本最后更新时间
     */
    private Long originGmtModified;

    /**
     * 创建时间
     */
    private Date gmtCreate;

    /**
     * 修改时间
     */
    private Date gmtModified;

    /**
     * 是否已删除
     */
    private Integer deleted;
}
