/*
 * One preprocessor choice under a ControlNet option, pairing a display label and real value with
 * the sliders for its arguments.
 */
package com.alibaba.muse.common.vo.template;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 前端预处理参数项
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "前端预处理参数")
public class FrontEndPreprocessorArgs {

    @Schema(description = "展示值")
    private String label;

    @Schema(description = "真实值")
    private String value;

    /**
     * Serialized in list order, which is the order the front end receives the sliders.
     */
    @Schema(description = "预处理参数")
    private List<Slider> preprocessorArgs;

}
