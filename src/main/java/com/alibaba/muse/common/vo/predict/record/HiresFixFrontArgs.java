/*
 * High-resolution fix settings from the front end: upscale model, scale factor and repaint
 * strength.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

/**
 * 高清修复 前端透传参数
 */
@Data
@Schema(description = "高清修复参数 面向前端")
public class HiresFixFrontArgs {

    /**
     * Selects the upscale model by name.
     */
    @Schema(description = "放大模型名称")
    private String modelName;

    @Schema(description = "放大倍数")
    private Double scale;

    /**
     * No defaults, so each field is null when the request omits it.
     */
    @Schema(description = "重绘幅度")
    private Double strength;
}
