/*
 * Groups resolved ModelVersionDO records for one prediction: a base version, a VAE version, and
 * LoRA versions held in a map keyed by Long.
 */
package com.alibaba.muse.common.vo.predict.record;

import com.alibaba.muse.common.persistence.entity.ModelVersionDO;

import java.util.Map;

import lombok.Data;

@Data
public class ModelContext {
    private ModelVersionDO baseModelVersion;
    private Map<Long, ModelVersionDO> loraModelVersions;
    private ModelVersionDO vaeModelVersion;
}
