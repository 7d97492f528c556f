/*
 * Describes one selectable ControlNet option sent to the front end: a display label with its
 * actual value, the models it supports, a default preprocessor and the preprocessors it offers,
 * each with its own argument sliders.
 */
package com.alibaba.muse.common.vo.template;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * ControlNet模版项
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "ControlNet模版项V2")
public class ControlNetTemplateItemV2 {

    @Schema(description = "展示值")
    private String label;

    @Schema(description = "实际值")
    private String value;

    @Schema(description = "支持的模型列表")
    private List<String> models;

    /**
     * Stored as its own string; nothing in this class ties it to an entry of the preprocessors
     * list.
     */
    @Schema(description = "默认预处理器")
    private String defaultPreprocessor;

    @Schema(description = "预处理器列表")
    private List<FrontEndPreprocessorArgs> preprocessors;

}
