/*
 * Gathers the model choices sent from the front end for a prediction: a general checkpoint id,
 * separate SDXL and SD1.5 checkpoint ids, a VAE id, and lists of LoRA and embedding entries. The
 * nested LoraArgs differs from the top-level LoraArgs in this package because it refers to a
 * numeric model version id and carries validation bounds.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;

import lombok.Data;

/**
 * 模型管理参数 面向前端
 */
@Data
@Schema(description = "模型管理参数 面向前端")
public class ModelArgs {

    @Data
    @Schema(description = "Lora模型参数")
    public static class LoraArgs {

        @Schema(description = "Lora模型版本id")
        private Long modelVersionId;

        /**
         * When validated, the scale must lie between -10.0 and 10.0 inclusive. The 1.0 default is
         * only documented in the schema, so an omitted scale stays null.
         */
        @Schema(description = "Lora模型缩放", defaultValue = "1.0")
        @DecimalMax("10.0")
        @DecimalMin("-10.0")
        private Double scale;

        @Schema(description = "Lora分层系数", defaultValue = "1.0")
        @DecimalMax("10.0")
        @DecimalMin("-10.0")
        private List<Double> blockWeight;

    }

    @Data
    @Schema(description = "Embedding参数")
    public static class TextualInversionArgs {

        @Schema(description = "Embedding 模型版本ID")
        private Long modelVersionId;

        /**
         * Pairs the trigger word with the embedding version given in modelVersionId.
         */
        @Schema(description = "触发词")
        private String token;

    }

    @Schema(description = "推理时使用的模型版本ID")
    private Long checkpointModelVersionId;

    @Schema(description = "SDXL Checkpoint模型版本ID")
    private Long checkpointModelVersionIdSDXL;

    @Schema(description = "SD1.5 Checkpoint模型版本ID")
    private Long checkpointModelVersionIdSD15;

    @Schema(description = "VAE模型版本ID")
    private Long vaeModelVersionId;

    @Schema(description = "Lora模型参数")
    private List<LoraArgs> loraArgs;

    @Schema(description = "Embedding参数")
    private List<TextualInversionArgs> textualInversionArgs;
}
