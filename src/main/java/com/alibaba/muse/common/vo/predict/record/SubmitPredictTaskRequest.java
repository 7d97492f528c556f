/*
 * Request body for submitting an image-generation task. It groups the prompt, basic diffusion,
 * input-image, model, ADetailer, ControlNet and hires-fix settings into one object. Lombok
 * generates accessors, both constructors and a builder, and toBuilder() copies an existing request
 * into a builder for changed variants.
 */
package com.alibaba.muse.common.vo.predict.record;

import com.alibaba.muse.common.enums.PredictMode;
import com.alibaba.muse.common.enums.StableDiffusionVersion;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 提交生图任务请求
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder(toBuilder = true)
@Schema(name = "SubmitPredictTaskRequest", description = "提交生图任务请求")
public class SubmitPredictTaskRequest {

    @Schema(description = "生图模式")
    private PredictMode predictMode;

    /**
     * This is the only constrained field. When the request is validated, a null task type fails
     * with this message, while every other field may stay null.
     */
    @NotNull(message = "任务类型不能为空")
    @Schema(description = "任务类型")
    private PredictType predictType;

    @Schema(description = "prompt参数")
    private PromptArgs promptArgs;

    @Schema(description = "基础配置")
    private BasicDiffusionArgs basicDiffusionArgs;

    @Schema(description = "输入图片配置")
    private ImageInputFrontArgs imageInputFrontArgs;

    @Schema(description = "模型参数")
    private ModelArgs modelArgs;

    @Schema(description = "Adetailer参数")
    private ADetailerFrontArgs adetailerArgs;

    @Schema(description = "ControlNet参数")
    private List<ControlNetFullArgs> controlNetFullArgs;

    @Schema(description = "高清修复参数")
    private HiresFixFrontArgs hiresFixFrontArgs;

    /**
     * Keyed by diffusion version, so each version maps to at most one model version ID. The next
     * map pairs each version with an ID and URL instead.
     */
    @Schema(description = "模型版本ID")
    private Map<StableDiffusionVersion, Long> modelVersionIdMap;

    @Schema(description = "模型版本ID和url")
    private Map<StableDiffusionVersion, ModelVersionIdDto> modelVersionIdUrlMap;
}
