/*
 * Holds the VAE settings of a predict request, a single model ID string, with Lombok accessors,
 * constructors and a copyable builder.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder(toBuilder = true)
@Schema(description = "VAE参数")
public class VAEArgs {

    @Schema(description = "VAE 模型ID")
    private String modelId;

}
