/*
 * Edit payload for one workflow and its full list of versions. Each nested version carries its
 * graph schema, workflow info text and cover images, so one save can add, update and drop versions
 * together.
 */
package com.alibaba.muse.common.vo.workflow;

import com.alibaba.muse.common.basic.GraphSchemaV2;

import java.util.List;

import lombok.Data;

@Data
public class WorkflowEditVO {

    private Long id;

    private String name;

    private String uname;

    /**
     * 版本 id 为空的新增，有 id 的更新，不在列表中的已有版本被删除
     */
    private List<WorkflowVersionEditVO> versions;

    @Data
    public static class WorkflowVersionEditVO {
        private Long id;

        private String versionName;

        private String description;

        private GraphSchemaV2 graphSchema;

        private String workflowInfo;

        private List<String> coverImages;
    }
}
