/*
 * Request data for creating one version of a workflow: the owning workflow id, its graph schema
 * and display fields. Lombok @Data generates the accessors.
 */
package com.alibaba.muse.common.vo.workflow;

import com.alibaba.muse.common.basic.GraphSchemaV2;

import lombok.Data;

@Data
public class WorkflowVersionCreateReq {

    private Long                   workflowId;

    /**
     * 版本名称
     */
    private String                 versionName = "default";

    private GraphSchemaV2          graphSchema;
    private String                 workflowPreview;
    private String                 workflowInfo;
    private String                 coverImage;
    /**
     * Starts as "COMPLETE", as versionName starts as "default", unless a setter or deserializer
     * overwrites it.
     */
    private String                 syncStatus = "COMPLETE";
}
