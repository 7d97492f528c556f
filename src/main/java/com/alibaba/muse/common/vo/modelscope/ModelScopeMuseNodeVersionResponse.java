/*
 * Holds the envelope returned when a node package version is fetched, plus the nested data objects
 * that describe that version. The outer fields carry a status code, message, request id and
 * success flag, and wrap a second Response that holds the actual payload. getRealData unwraps both
 * layers and fails loudly if either is missing. The nested classes model a package version, its
 * per-platform build files, node groups, nodes and their typed input and output slots, with Lombok
 * generating accessors, constructors and builders.
 */
package com.alibaba.muse.common.vo.modelscope;

import com.alibaba.muse.common.response.Response;
import com.alibaba.muse.common.vo.node.NodeGroupVO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModelScopeMuseNodeVersionResponse {

    private int Code;

    /**
     * Payload is wrapped twice: this inner Response has its own message, separate from the outer
     * Message field.
     */
    private Response<MuseNodePackageVersionDTO> Data;

    private String Message;

    private String RequestId;

    private boolean Success;

    /**
     * Never returns null: a missing outer Data reports the outer Message, while a missing inner
     * payload reports the inner Response's message, so the error names the layer that failed.
     */
    public MuseNodePackageVersionDTO getRealData() {
        if (Data == null) {
            throw new RuntimeException("Data is null, message is : " + Message);
        }
        if (Data.getData() == null) {
            throw new RuntimeException("Data.data is null, message is : " + Data.getMessage());
        }
        return Data.getData();
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class MuseNodePackageVersionDTO {

        private Long id;

        private String name;

        private String description;

        private Long packageId;

        private String requirements;

        private Long envFromPackageId;

        private Long envFromPackageVersionId;

        private String envFromPackageName;

        private String envFromPackageVersionName;

        private NodeGroupVO nodeGroupVO;

        /**
         * One entry per platform build of this version, each with its own download file and
         * checksum.
         */
        private List<MuseNodePackageEntity> platformInfos;

        private List<CoverImageDto> coverImages;

        private Date gmtCreate;

        private Date gmtModified;

        private String operatorName;

        private String operatorEmpId;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class MuseNodeGroup {

        private String name;

        private String description;

        private String coverImage;

        private List<MuseNodeDetail> nodes;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class MuseNodeDetail {

        private String name;

        private String type;

        private String coverImage;

        private String description;

        /**
         * Inputs and outputs share the same slot shape.
         */
        private List<MuseNodeTypeInfo> inputs;

        private List<MuseNodeTypeInfo> outputs;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class MuseNodeTypeInfo {

        private String title;

        private String name;

        private String description;

        /**
         * Untyped props map and Object default value, so callers must cast to what componentType
         * and valueType imply.
         */
        private Map<String, Object> componentProps;

        private String componentType;

        private String valueType;

        private Object defaultValue;
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    public static class MuseNodePackageEntity {

        private Long id;

        private String buildId;

        /**
         * 下载地址
         */
        private String url;

        /**
         * 包sha256
         */
        private String sha256;

        /**
         * 文件名称
         */
        private String fileName;

        /**
         * 系统
         */
        private String platform;

        /**
         * 已安装的包
         */
        private String installedPackages;

    }
}
