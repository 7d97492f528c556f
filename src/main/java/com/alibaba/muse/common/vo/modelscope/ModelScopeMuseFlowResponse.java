/*
 * Models the reply to a workflow lookup: an outer envelope with a code, a message, a request id
 * and a success flag wraps an inner Response, which carries one workflow record and that
 * workflow's brief version entries. getRealData unwraps both layers and throws as soon as either
 * layer is missing.
 */
package com.alibaba.muse.common.vo.modelscope;

import com.alibaba.muse.common.response.Response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 获取工作流返回参数
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ModelScopeMuseFlowResponse {
    /**
     * The field names start with capitals, but Lombok still generates getCode, getData and the
     * other accessors from them.
     */
    private int Code;
    private Response<MuseWorkflowDTO> Data;
    private String Message;
    private String RequestId;
    private boolean Success;

    /**
     * Gives callers either the workflow or an exception. A null outer Data reports the outer
     * Message, and a null inner payload reports the inner Response's message.
     */
    @SuppressWarnings("DataFlowIssue")
    public MuseWorkflowDTO getRealData() {
        if (Data == null) {
            throw new RuntimeException("Data is null, message is : " + this.Message);
        }
        if (Data.getData() == null) {
            throw new RuntimeException("Data.data is null, message is : " + this.Data.getMessage());
        }
        return Data.getData();
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class MuseWorkflowDTO implements Serializable {
        private static final long serialVersionUID = 1L;
        private Long id;
        private Date gmtCreate;
        private Date gmtModified;
        private Integer deleted;
        private String operatorName;
        private String operatorEmpId;
        private String workflowName;
        private String workflowType;
        private String uname;
        private String tags;
        private Long downloadedCount;
        private Long favoriteCount;
        private Long commentCount;
        private Long versionCount;
        private Long usageCount;
        private String coverImageUrl;
        private List<MuseWorkflowVersionBrief> versions;
    }

    /**
     * A serializable version summary, held in MuseWorkflowDTO.versions.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class MuseWorkflowVersionBrief implements Serializable {
        private Long id;
        private String versionName;
        private Long workflowId;
        private Date gmtCreate;
        private Date gmtModified;
        private String operatorName;
        private String operatorEmpId;
    }
}
