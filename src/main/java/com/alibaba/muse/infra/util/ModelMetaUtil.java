/*
 * Turns a model's metadata into a fastjson2 JSONObject in which the four ids are text. The fields
 * are copied into FlowraModelMeta, that bean is written as JSON text with JACKSON, and the text is
 * parsed back into an object. A small main method builds sample metadata and prints the result.
 */
package com.alibaba.muse.infra.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 用于处理模型元数据的获取与获取
 */
public class ModelMetaUtil {


    /**
     * 获取模型元数据
     */
    public static JSONObject processModelMeta(GraphSchemaV2.ModelMeta meta) {
        // A missing meta yields null rather than an empty object, so callers must handle null.
        if (meta == null) {
            return null;
        }
        // String.valueOf turns each of the four ids into decimal text, e.g. model id 1 becomes
        // "1", so they reach the JSON as strings rather than numbers; the other fields are copied
        // as they are.
        FlowraModelMeta flowraModelMeta = new FlowraModelMeta()
                .setModelId(String.valueOf(meta.getModelId()))
                .setModelVersionId(String.valueOf(meta.getModelVersionId()))
                .setOriginModelId(String.valueOf(meta.getOriginModelId()))
                .setOriginModelVersionId(String.valueOf(meta.getOriginModelVersionId()))
                .setModelName(meta.getModelName())
                .setVersion(meta.getVersion())
                .setType(meta.getType())
                .setSdVersion(meta.getSdVersion())
                .setSdSubVersion(meta.getSdSubVersion())
                .setPath(meta.getPath())
                .setSize(meta.getSize())
                .setFirstCoverImage(meta.getFirstCoverImage());

        // The bean makes a text round trip: JACKSON writes it as JSON, and fastjson2 parses that
        // text into a JSONObject for the caller.
        return JSON.parseObject(JACKSON.toJSONString(flowraModelMeta));
    }

    /**
     * Lombok generates the accessors, and its chained setters return this, which the builder-style
     * chain in processModelMeta relies on.
     */
    @Data
    @Accessors(chain = true)
    public static class FlowraModelMeta {
        private String modelId;
        private String modelVersionId;
        private String originModelId;
        private String originModelVersionId;
        private String modelName;
        private String version;
        private String type;
        private String sdVersion;
        private String sdSubVersion;
        private List<String> path;
        private Long size;
        /**
         * Both Jackson and fastjson2 are given the same property name, so the key stays
         * firstCoverImage whichever of them serializes the bean.
         */
        @JsonProperty("firstCoverImage")
        @JSONField(name = "firstCoverImage")
        private GraphSchemaV2.ModelMeta.CoverImage firstCoverImage;
    }

    /**
     * Sample run: ids 1 to 4 come out as "1" to "4" in the printed JSON, and sdSubVersion is left
     * unset.
     */
    public static void main(String[] args) {
        GraphSchemaV2.ModelMeta modelMeta = new GraphSchemaV2.ModelMeta();
        GraphSchemaV2.ModelMeta.CoverImage coverImage = new GraphSchemaV2.ModelMeta.CoverImage();
        coverImage.setUrl("url");
        modelMeta.setModelId(1L)
                .setModelVersionId(2L)
                .setOriginModelId(3L)
                .setOriginModelVersionId(4L)
                .setModelName("modelName")
                .setVersion("version")
                .setType("type")
                .setSdVersion("sdVersion")
                .setPath(List.of("path"))
                .setSize(100L)
                .setFirstCoverImage(coverImage);

        JSONObject jsonObject = ModelMetaUtil.processModelMeta(modelMeta);
        System.out.println(jsonObject);
    }
}
