/*
 * Outer response for a model lookup. The outer Data field holds an inner Response whose payload is
 * the model plus its versions. getRealData unwraps both levels and throws instead of returning
 * null. MuseModelDTO carries the model's basic fields.
 */
package com.alibaba.muse.common.vo.modelscope;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.response.Response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 获取模型返回参数
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModelScopeMuseModelResponse {
    /**
     * Field names are capitalised; Lombok still derives getData and getMessage from them.
     */
    private Response<ModelDto> Data;
    private String Message;

    /**
     * Throws instead of returning null when either envelope level is empty.
     */
    public ModelDto getRealData() {
        // The outer Message is the only explanation available when the inner envelope is absent.
        if (this.Data == null) {
            throw new RuntimeException("Data is null, message is : " + this.Message);
        }
        // Once the envelope exists, its own message is reported instead of the outer one.
        if (this.Data.getData() == null) {
            throw new RuntimeException("Data.getData() is null, message is : " + this.Data.getMessage());
        }
        // On return the result is never null.
        return Data.getData();
    }

    /**
     * Versions reuse ModelVersionDto from the version response, so both endpoints share one
     * version shape.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ModelDto {

        /** 模型基本信息 */
        private MuseModelDTO model;

        /** 模型版本 */
        private List<ModelScopeMuseModelVersionResponse.ModelVersionDto> versions;
    }

    /**
     * Serializable so the model details can be kept beyond the response.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class MuseModelDTO implements Serializable {
        private static final long serialVersionUID = 1L;
        /** 自增 id */
        private Long id;
        /** 修改时间 */
        private Date gmtModified;
        /** 操作人名称 */
        private String operatorName;
        /** 模型名 */
        private String modelName;
        /** 模型展示名称 */
        private String showName;
        /** 简介 */
        private String description;
        /** 模型类型 */
        private ModelType modelType;
        /** 基础算法版本 */
        private StableDiffusionVersion stableDiffusionVersion;
        /** 版本数 */
        private Long versionCount;
    }
}
