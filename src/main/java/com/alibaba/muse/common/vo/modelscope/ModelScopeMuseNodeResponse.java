/*
 * Models a reply that carries a node package inside two layers: the outer fields hold status and a
 * message, and Data wraps a Response whose own data is the package. getRealData unwraps both
 * layers and throws if either is missing, so callers get the package or an exception, never null.
 */
package com.alibaba.muse.common.vo.modelscope;

import com.alibaba.muse.common.response.Response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModelScopeMuseNodeResponse {

    /**
     * 错误码
     */
    private int Code;

    /**
     * - 数据
     */
    private Response<MuseNodePackageDTO> Data;

    /**
     * - 错误消息
     */
    private String Message;

    /**
     * - 请求 ID
     */
    private String RequestId;

    /**
     * - 是否成功
     */
    private boolean Success;

    /**
     * The outer layer is checked before the inner one. The exception text uses the message of
     * whichever layer is missing: the outer Message first, then the inner Response's message.
     */
    public MuseNodePackageDTO getRealData() {
        if (Data == null) {
            throw new RuntimeException("Data is null, message is : " + Message);
        }
        if (Data.getData() == null) {
            throw new RuntimeException("Data.data is null, message is : " + Data.getMessage());
        }
        return Data.getData();
    }


    /**
     * Package record with its counters and a versions list; Builder lets callers set only the
     * fields they need.
     */
    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class MuseNodePackageDTO {
        private Long id;
        private Date gmtCreate;
        private Date gmtModified;
        private Integer deleted;
        private String operatorName;
        private String operatorEmpId;
        private String nodePackageName;
        private String uname;
        private String description;
        private Long downloadCount;
        private Long favoriteCount;
        private Long commentCount;
        private Long versionCount;
        private Long viewCount;
        private Long likeCount;
        private Boolean alreadyStar;
        private List<NodePackageVersionDetail> versions;

        /**
         * Has only a no-argument constructor, unlike the enclosing class, so instances are filled
         * through the setters that Data generates.
         */
        @Data
        @NoArgsConstructor
        public static class NodePackageVersionDetail {
            private Long id;
            private Date gmtCreate;
            private Date gmtModified;
            private Integer deleted;
            private String operatorName;
            private String operatorEmpId;
            private String versionName;
            private String description;
            private String nodes;
            private Long groupCount;
            private Long totalNodeCount;
            private String requirements;
            private Long envFrom;
            private Long packageId;
            private String syncInfo;
            private List<CoverImageDto> coverImages;
        }
    }
}
