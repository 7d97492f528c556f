/*
 * Basic diffusion settings sent by the front end: sampler, image count, steps, guidance, seed,
 * clip skip, cache interval and size. Field initializers set the defaults. Jackson keeps an
 * initializer for an omitted field, but a field sent as null becomes null.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

/**
 * 基础扩散参数 面向前端. Initializers fill fields the request omits.
 */
@Data
@Schema(description = "基础扩散参数 面向前端")
public class BasicDiffusionArgs {

    /**
     * The Swagger defaultValue only documents the value; the initializer is what actually applies.
     */
    @Schema(description = "采样器方法", defaultValue = "Euler a")
    private String sampler = "Euler a";

    /**
     * Defaults to one image for each prompt.
     */
    @Schema(description = "生成图片数量", defaultValue = "1")
    private Integer numImagesPerPrompt = 1;

    /**
     * Defaults to 20 inference steps.
     */
    @Schema(description = "迭代步数", defaultValue = "20")
    private Integer numInferenceSteps = 20;

    /**
     * Guidance (CFG) scale, defaulting to 7.0.
     */
    @Schema(description = "提示词引导系数 CFG Scale", defaultValue = "7.0")
    private Double guidanceScale = 7.0;

    /**
     * -1 asks for a random seed per task.
     */
    @Schema(description = "随机种子", defaultValue = "-1")
    private Integer seed = -1;

    /**
     * Defaults to 1.
     */
    @Schema(description = "Clip Skip", defaultValue = "1")
    private Integer clipSkip = 1;

    /**
     * Defaults to 1.
     */
    @Schema(description = "缓存间隔", defaultValue = "1")
    private Integer cacheInterval = 1;

    /**
     * With the height below, the default output is 512 by 512.
     */
    @Schema(description = "宽度", defaultValue = "512")
    private Integer width = 512;

    @Schema(description = "高度", defaultValue = "512")
    private Integer height = 512;
}
