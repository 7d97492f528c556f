/*
 * Bundles the prediction, ADetailer, hires-fix and upload argument objects into one request, with
 * Lombok accessors, constructors and a builder that toBuilder can copy.
 */
package com.alibaba.muse.common.vo.predict.record;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class ModelPredictRequest {
    private PredictArgs predictArgs;
    private ADetailerArgs adetailerArgs;
    private HiresFixArgs hiresFixArgs;
    private UploadArgs uploadArgs;
}
