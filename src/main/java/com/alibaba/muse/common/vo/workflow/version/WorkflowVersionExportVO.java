/*
 * Serializable snapshot of one workflow version for export: names, the graph in export form,
 * author, cover image, the source version's id and its timestamps. Lombok generates accessors, a
 * no-argument and an all-argument constructor, and a builder.
 */
package com.alibaba.muse.common.vo.workflow.version;

import com.alibaba.muse.common.basic.GraphSchemaV2;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 工作流版本导出 VO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class WorkflowVersionExportVO implements Serializable {
    /**
     * Fixed at 1L so that Java serialization keeps accepting stored or transmitted instances after
     * compatible field changes, rather than rejecting them with a computed identifier mismatch.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 工作流名称
     */
    private String            workflowName;

    /**
     * 工作流版本名称
     */
    private String            versionName;

    /**
     * 工作流版本导出 schema
     */
    private GraphSchemaV2     graphExportSchema;

    /**
     * 工作流版本创建人
     */
    private String            author;

    /**
     * 工作流版本封面图
     */
    private String            coverImage;

    /**
     * 原始工作流版本主键id
     */
    private Long              originWorkflowVersionId;

    /**
     * 版本创建时间
     */
    private Date              gmtCreate;

    /**
     * 版本最近修改时间
     */
    private Date              gmtModified;
}
