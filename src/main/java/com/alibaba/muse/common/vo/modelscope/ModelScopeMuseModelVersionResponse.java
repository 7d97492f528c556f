/*
 * Wraps a remote model-version lookup in an outer envelope (code, message, request id, success
 * flag) around a nested Response that holds the actual ModelVersionDto. Callers normally go
 * through getRealData, which strips both envelope levels. The nested types describe the payload: a
 * display view that bundles the version record, cover images, file statistics and model-level
 * fields, plus enums for weight format, local sync state and image origin.
 */
package com.alibaba.muse.common.vo.modelscope;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.response.Response;
import com.alibaba.muse.common.vo.predict.record.ModelVersionIdDto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Because the fields are capitalized, Lombok generates getCode, getData and so on, so getData
 * returns the inner Response envelope while getRealData goes one level deeper to the payload.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModelScopeMuseModelVersionResponse {
    /**
     * Code and Success are primitives, so an instance with nothing set holds 0 and false rather
     * than null.
     */
    private int Code;
    /**
     * Holds a second envelope with its own message; getRealData reports that inner message when
     * the payload inside is null.
     */
    private Response<ModelVersionDto> Data;
    private String Message;
    private String RequestId;
    private boolean Success;

    /**
     * Unwraps both levels of the response and always returns a non-null payload. If either level
     * is null it throws a RuntimeException carrying that level's message, so callers need no null
     * checks of their own.
     */
    public ModelVersionDto getRealData() {
        // The outer check must come first, because the inner check dereferences Data and would
        // otherwise throw a NullPointerException instead of the descriptive error.
        if(this.Data == null){
            throw new RuntimeException("Data is null, message is : " + this.Message);
        }
        if(this.Data.getData() == null){
            throw new RuntimeException("Data.getData() is null, message is : " + this.Data.getMessage());
        }
        return Data.getData();
    }

    /**
     * This is the display-oriented view: the raw version record sits in modelVersion, and the
     * remaining fields add covers, statistics and model-level details next to it.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Schema(description = "展示用模型版本信息")
    public static class ModelVersionDto {

        @Schema(description = "模型版本id")
        private Long id;

        @Schema(description = "模型版本基本信息")
        private MuseModelVersionDTO modelVersion;

        @Schema(description = "封面图片信息")
        private List<CoverImageDto> coverImages;

        @Schema(description = "版本文件相关统计信息")
        private ModelVersionStats stats;

        @Schema(description = "基础模型算法版本")
        private StableDiffusionVersion stableDiffusionVersion;

        @Schema(description = "模型类型")
        private ModelType modelType;

        @Schema(description = "模型名称")
        private String modelName;

        @Schema(description = "模型展示名")
        private String modelShowName;

        @Schema(description = "模型id")
        private Long modelId;

        @Schema(description = "推理时默认搭配的模型信息")
        private ModelVersionIdDto inferenceCompanionVersionInfo;

    }

    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    @AllArgsConstructor
    @NoArgsConstructor
    public static class MuseModelVersionDTO implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized instances readable across compatible edits to
         * the field list.
         */
        private static final long serialVersionUID = 1L;
        /** 自增 id */
        private Long id;

        /** 创建时间 */
        private Date gmtCreate;

        /** 修改时间 */
        private Date gmtModified;

        /** 是否删除 逻辑删除，0 - 正常，1 - 删除(废弃) */
        private Integer deleted;
        /** 是否删除 逻辑删除，0 - 正常，5 - 删除(废弃) */
        private Integer cleaned;

        /** 操作人名称 */
        private String operatorName;

        /** 操作人工号 */
        private String operatorEmpId;
        /** 版本名*/
        private String versionName;

        /** 模型id*/
        private Long modelId;
        /** 封面图id*/
        private Long imageId;
        /** 模型训练log信息*/
        private Long trainRecordId;
        /** 触发词*/
        private String triggerWords;
        /** 简介*/
        private String description;
        /** 盘古模型 URL*/
        private String panguUrl;
        /** OSS模型 URL*/
        private String ossUrl;
        /** 文件信息*/
        private String stats;
        /** 文件格式*/
        private ModelFormat format;
        /** 下载次数, 预留*/
        private Long downloadCount;
        /** 生图API调用量*/
        private Long genImageCount;
        /** ModelHub链接*/
        private String modelUrl;
        /** 同步状态*/
        private ModelSyncStatus syncStatus;
        /** 同步task ID*/
        private Long syncTaskId;
        /** 版本基础算法版本*/
        private StableDiffusionVersion stableDiffusionVersion;

        /** 模型来源,openlm路径或者mongdb_id*/
        private String sourceUrl;
        /** 模型展示名称*/
        private String showName;
        /** openlm模型资产链接*/
        private String openlmUrl;

        /** 模型校验状态*/
        private String validateStatus;
        /** 模型校验信息*/
        private String validateMessage;

        /** 推理时默认搭配的模型 */
        private Long inferenceCompanionModelVersionId;
    }

    /**
     * Constant names are lowercase, so Enum.valueOf resolves only those exact lowercase strings.
     */
    public enum ModelFormat {
        /** 权重文件类型 */
        safetensors, pth, pt, bin, other
    }

    public enum ModelSyncStatus {
        /** 模型本地文件下载完成 */
        MUSE_FINISHED,
        /** 模型本地文件下载中 */
        MUSE_RUNNING,
        /** 模型本地文件下载失败 */
        MUSE_FAILED,
        /** 模型文件未下载到本地，当前状态为仅保存外部oss路径 */
        MUSE_DOWNLOADING
    }

    public enum ImageSourceType {
        MUSE_UPLOAD, // 上传的图片
        MUSE_PREDICT, // 图生图预测的结果图
        MUSE_API_PREDICT, // 图生图API预测的结果图
        MUSE_PRESET, // 上传的预设预算的结果图
        MUSE_MASK, // 掩模图片
        MUSE_MODEL_COVER, // 模型封面图片
        MUSE_WORKFLOW_COVER
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Schema(name = "ModelVersionStats", description = "模型版本文件相关统计信息")
    public static class ModelVersionStats {

        @Schema(description = "总大小,单位Byte")
        private Long totalSize = 0L;
        @Schema(description = "文件列表")
        private List<String> fileList = Collections.emptyList();
        @Schema(description = "每个文件大小，单位Byte")
        private List<Long> fileSizes = Collections.emptyList();

    }


}
