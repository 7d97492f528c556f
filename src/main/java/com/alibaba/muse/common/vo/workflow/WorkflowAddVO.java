/*
 * Carries a new workflow's name and uname plus a list of versions, each bundling a name,
 * description, graph schema, info string and cover image strings; Lombok generates accessors.
 */
package com.alibaba.muse.common.vo.workflow;

import com.alibaba.muse.common.basic.GraphSchemaV2;

import java.util.List;

import lombok.Data;

@Data
public class WorkflowAddVO {

    private String name;

    private String uname;

    private List<WorkflowVersionAddVO> versions;

    @Data
    public static class WorkflowVersionAddVO {
        private String versionName;

        private String description;

        private GraphSchemaV2 graphSchema;

        private String workflowInfo;

        private List<String> coverImages;
    }
}
