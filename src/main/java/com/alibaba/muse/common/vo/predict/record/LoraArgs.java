/*
 * Describes one LoRA model by a string model id, with a scale and per-block weights. Lombok
 * generates the accessors, equals and hashCode, both constructors and a builder whose toBuilder
 * starts from an existing instance's values.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor(
    access = AccessLevel.PUBLIC
)
@NoArgsConstructor
@Data
@Builder(
    toBuilder = true
)
@Schema(description = "LoRA模型参数")
public class LoraArgs {

    @Schema(description = "LoRA 模型ID")
    private String modelId;

    @Schema(description = "LoRA 系数")
    private Double scale;

    @Schema(description = "LoRA 分层系数")
    private List<Double> blockWeight;
}
