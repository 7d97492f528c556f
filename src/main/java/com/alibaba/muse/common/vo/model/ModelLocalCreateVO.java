/*
 * Fields for creating a model locally, with a version count but no version details.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;

import lombok.Data;

@Data
public class ModelLocalCreateVO {

    private String name;

    private String uname;

    private String description;

    private ModelType type;

    private StableDiffusionVersion stableDiffusionVersion;

    /**
     * Stores a count only; no version data travels with it.
     */
    private Long versionCount;
}
