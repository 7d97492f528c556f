/*
 * Names a model repository and revision to download, tagged with its model type and Stable
 * Diffusion version.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import lombok.Data;

@Data
public class ModelScopeDownloadVO {

    private String repoId;

    /**
     * Uses "master" whenever the caller does not set a revision.
     */
    private String revision = "master";

    private ModelType modelType;

    private StableDiffusionVersion stableDiffusionVersion;

}
