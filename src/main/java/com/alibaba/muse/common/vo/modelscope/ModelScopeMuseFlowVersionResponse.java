/*
 * Models a response envelope whose Data field wraps a Response holding one workflow version
 * record, with Lombok generating accessors and constructors. getRealData unwraps both layers and
 * throws when either is missing.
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

@NoArgsConstructor
@AllArgsConstructor
@Data
public class ModelScopeMuseFlowVersionResponse {
    private int Code;
    private Response<MuseWorkflowVersionDTO> Data;
    private String Message;
    private String RequestId;
    private boolean Success;

    /**
     * Either returns a non-null DTO or throws a RuntimeException: the outer Message is used when
     * Data is null, and the inner Response message is used when its payload is null.
     */
    public MuseWorkflowVersionDTO getRealData() {
        if (Data == null) {
            throw new RuntimeException("Data is null, message is : " + Message);
        }
        if (Data.getData() == null) {
            throw new RuntimeException("Data.data is null, message is : " + Data.getMessage());
        }
        return Data.getData();
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    public static class MuseWorkflowVersionDTO implements Serializable {
        private Long id;
        private Date gmtCreate;
        private Date gmtModified;
        private Integer deleted;
        private String operatorName;
        private String operatorEmpId;
        private String versionName;
        private Long workflowId;
        private String description;
        private Long downloadCount;
        private Long usageCount;
        private String workflowContent;
        private String workflowPreview;
        private String workflowInfo;
        private List<CoverImageDto> coverImages;
    }
}
