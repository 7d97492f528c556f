/*
 * Holds the checkpoint model id for a predict request; toBuilder lets callers copy an instance and
 * change only that id.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "基础模型参数")
public class BaseModelArgs {
    @Schema(description = "基础模型 Checkpoint")
    private String modelId;
}
