/*
 * Full model prediction arguments: prompts, sampler, generation settings, the chosen input mode,
 * and model, VAE, LoRA and control adapter settings. toBuilder makes an altered copy, but nested
 * objects such as samplerArgs are shared, not cloned.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 模型预测参数. Exactly one of the txt2img, img2img and inpainting inputs is set.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "模型预测参数")
public class PredictArgs {

    /**
     * Kept as a String.
     */
    @Schema(description = "预测id")
    private String musePredictId;

    @Schema(description = "正向prompt")
    private String prompt;

    @Schema(description = "负向prompt")
    private String negativePrompt;

    /**
     * Set for new instances and builders alike, so callers can fill it in place.
     */
    @Builder.Default
    @Schema(description = "采样器参数")
    private SamplerArgs samplerArgs = new SamplerArgs();

    /**
     * These settings have no defaults, unlike BasicDiffusionArgs, so they are null unless set.
     */
    @Schema(description = "生成图片数量")
    private Integer numImagesPerPrompt;

    @Schema(description = "迭代步数")
    private Integer numInferenceSteps;

    @Schema(description = "提示词引导系数")
    private Double guidanceScale;

    /**
     * -1 means a random seed.
     */
    @Schema(description = "随机种子，-1为随机")
    private Integer seed;

    @Schema(description = "Clip Skip")
    private Integer clipSkip;

    @Schema(description = "缓存间隔")
    private Integer cacheInterval;

    @Schema(description = "文生图参数")
    private Txt2ImgArgs txt2imgInput;

    @Schema(description = "图生图参数")
    private Img2ImgArgs img2imgInput;

    @Schema(description = "局部重绘参数")
    private InpaintingArgs inpaintingInput;

    @Schema(description = "基础模型参数")
    private BaseModelArgs baseModelArgs;

    @Schema(description = "VAE参数")
    private VAEArgs vaeArgs;

    /**
     * A list, so several LoRAs can be given at once.
     */
    @Schema(description = "LoRA参数")
    private List<LoraArgs> loraArgs;

    /**
     * ControlNet, LLLite and T2I-Adapter settings all share the ControlNetWithPreprocessorArgs
     * shape.
     */
    @Schema(description = "ControlNet参数")
    private List<ControlNetWithPreprocessorArgs> controlnetArgs;

    @Schema(description = "ControlNet-LLLite参数")
    private List<ControlNetWithPreprocessorArgs> controlnetLlliteArgs;

    @Schema(description = "T2I-Adapter参数")
    private List<ControlNetWithPreprocessorArgs> t2iAdapterArgs;
}
