/*
 * Holds a slider control's label, value, initial value, bounds and steps as a Lombok data object
 * with a builder; boxed Float fields may be null.
 */
package com.alibaba.muse.common.vo.template;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 滑动条
 */
@Schema(description = "滑动条")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class Slider {

    @Schema(description = "滑动条展示名")
    private String label;

    @Schema(description = "滑动条真实值")
    private String value;

    @Schema(description = "初始值")
    private Float initValue;

    @Schema(description = "最小值")
    private Float minValue;

    @Schema(description = "最大值")
    private Float maxValue;

    /**
     * Separate from inputStep, so dragging and typing can move by different amounts.
     */
    @Schema(description = "滑动条步长")
    private Float sliderStep;

    @Schema(description = "输入框步长")
    private Float inputStep;

}
