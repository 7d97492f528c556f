/*
 * Positive and negative prompt pair sent from the front end, both empty strings by default.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * No-args construction keeps the empty-string defaults, while all-args construction replaces both
 * fields with the given values.
 */
@Data
@AllArgsConstructor
@Schema(description = "prompt参数 面向前端")
@Builder(toBuilder = true)
@NoArgsConstructor
public class PromptArgs {

    @Schema(description = "正向prompt", defaultValue = "")
    private String prompt = "";

    @Schema(description = "负向prompt", defaultValue = "")
    private String negativePrompt = "";


}
