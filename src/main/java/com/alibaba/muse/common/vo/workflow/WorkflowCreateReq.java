/*
 * Request body with the name and description of a new workflow.
 */
package com.alibaba.muse.common.vo.workflow;

import lombok.Data;

@Data
public class WorkflowCreateReq {

    private String name;

    private String description;
}
