/*
 * Serializable Lombok data object with a builder, pairing a workflow id and version id with a list
 * of publish URLs and a workflow type string.
 */
package com.alibaba.muse.common.vo.workflow;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WorkflowPublishVO implements Serializable {

    private Long id;

    private Long versionId;

    private List<String> publishUrls;

    private String workflowType;
}
