/*
 * Holds a ModelScope reply whose Data field wraps a nested Response carrying OSS credentials.
 * getRealData unwraps both layers, so callers get the credential object or an exception quoting
 * the relevant message.
 */
package com.alibaba.muse.common.vo.modelscope;

import com.alibaba.muse.common.response.Response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModelScopeMuseOssResponse {

    private int Code;
    private Response<OssCredentialDto> Data;
    private String Message;
    private String RequestId;
    private boolean Success;

    /**
     * Checks the outer wrapper, then its payload. A null at either layer throws a RuntimeException
     * with that layer's Message, so this never returns null.
     */
    public OssCredentialDto getRealData() {
        if (Data == null) {
            throw new RuntimeException("Data is null, message is : " + Message);
        }
        if (Data.getData() == null) {
            throw new RuntimeException("Data.data is null, message is : " + Data.getMessage());
        }
        return Data.getData();
    }

    /**
     * The builder and both constructors allow field-by-field construction or binding from a reply.
     * Serializable lets the credentials be stored or sent as bytes.
     */
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Schema(description = "oss 密钥信息，用于上传或下载 oss 文件")
    public static class OssCredentialDto implements Serializable {
        @Schema(description = "地域")
        private String region;
        @Schema(description = "桶名")
        private String bucket;
        @Schema(description = "访问 id")
        private String accessKeyId;
        @Schema(description = "访问密钥")
        private String accessKeySecret;
        @Schema(description = "临时访问 token")
        private String stsToken;
        @Schema(description = "文件路径")
        private String filePath;
    }

}
