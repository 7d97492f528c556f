/*
 * Serializable export record of a workflow, holding its name and its creation and modification
 * times. Lombok adds accessors, both constructors and a builder.
 */
package com.alibaba.muse.common.vo.workflow;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流导出 VO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class WorkflowExportVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 工作流名称
     */
    private String name;

    private Date gmtCreate;

    private Date gmtModified;
}
