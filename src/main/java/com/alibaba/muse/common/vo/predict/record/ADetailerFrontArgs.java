/*
 * Carries the ADetailer settings that a front-end request supplies, in the same shape as
 * ADetailerArgs; field initializers give the defaults when a key is absent, and the bound
 * annotations reject out-of-range values once validation runs.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Min;

/**
 * detailer 前端透传参数
 */
@Data
@Schema(description = "Adetailer参数 面向前端")
public class ADetailerFrontArgs {

    @Schema(description = "AD模型名称", defaultValue = "face_yolov8n.pt")
    private String adModel;

    /**
     * Bounds are inclusive, so 0.0 and 1.0 both pass; a null value also passes, because these
     * constraints treat null as valid.
     */
    @Schema(description = "去噪强度", defaultValue = "0.4")
    @DecimalMin("0.0")
    @DecimalMax("1.0")
    private Double adDenoisingStrength = 0.4;

    @Schema(description = "置信度", defaultValue = "0.3")
    @DecimalMin("0.0")
    @DecimalMax("1.0")
    private Double adConfidence = 0.3;

    @Schema(description = "模糊度", defaultValue = "4")
    @Min(0)
    private Integer adMaskBlur = 4;

    @Schema(description = "蒙版扩大/缩小", defaultValue = "4")
    @Min(0)
    private Integer adDilateErode = 4;

    @Schema(description = "蒙版边缘预留像素", defaultValue = "32")
    @Min(0)
    private Integer adInpaintOnlyMaskedPadding = 32;

    @Schema(description = "仅保留蒙版", defaultValue = "true")
    private Boolean adInpaintOnlyMasked = true;

    /**
     * Has no initializer, so it stays null unless the request sends it.
     */
    @Schema(description = "重绘参数")
    private PromptArgs adInpaintingArgs;

    @Schema(description = "仅重绘一张人脸", defaultValue = "true")
    private Boolean adOnlyRefineOneface = true;
}
