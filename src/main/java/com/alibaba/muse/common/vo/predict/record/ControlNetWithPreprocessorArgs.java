/*
 * ControlNet settings that select the model by id, with preprocessor choices, control image,
 * weight and guidance window.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.Data;

@Data
@Schema(description = "ControlNet参数")
public class ControlNetWithPreprocessorArgs {

    /**
     * The id is a String, not a number.
     */
    @Schema(description = "ControlNet 模型ID")
    private String modelId;

    @Schema(description = "是否启用预处理器")
    private Boolean enablePreprocessor;

    @Schema(description = "预处理器名称")
    private String preprocessorName;

    /**
     * Free-form map, so each preprocessor can take its own keys.
     */
    @Schema(description = "预处理参数")
    private Map<String, Object> preprocessorArgs;

    @Schema(description = "控制图片")
    private String controlImage;

    @Schema(description = "控制权重")
    private Double controlWeight;

    @Schema(description = "引导开始时机")
    private Double controlGuidanceStart;

    /**
     * No defaults anywhere, so every field is null when absent.
     */
    @Schema(description = "引导结束时机")
    private Double controlGuidanceEnd;
}
