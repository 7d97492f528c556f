/*
 * Filter criteria for listing models by type, Stable Diffusion version and name, with paging
 * settings attached.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.basic.BasePageQuery;
import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import lombok.Data;

@Data
public class ModelFilterVO {

    private ModelType modelType;

    private StableDiffusionVersion stableDiffusionVersions;

    private String modelName;

    /**
     * Starts as a new BasePageQuery, so it is non-null unless a caller sets it to null.
     */
    private BasePageQuery pageQuery = new BasePageQuery();
}
