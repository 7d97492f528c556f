/*
 * Holds the sampler name used for prediction; a new instance starts at "Euler a".
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Data
@Schema(description = "采样器参数")
public class SamplerArgs {
    /**
     * 预测的算法选择
     */
    @Schema(description = "采样器方法")
    private String sampler = "Euler a";
}
