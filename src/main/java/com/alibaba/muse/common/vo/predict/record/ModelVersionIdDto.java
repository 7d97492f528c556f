/*
 * Pairs a model version id with its model URL, with Lombok-generated accessors, constructors and
 * builder.
 */
package com.alibaba.muse.common.vo.predict.record;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ModelVersionIdDto {
    private Long versionId;
    private String modelUrl;
}
