/*
 * Lombok-generated accessors hold the input for creating a version of an existing model from local
 * file paths.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.enums.StableDiffusionVersion;
import lombok.Data;

import java.util.List;

@Data
public class ModelVersionLocalCreateVO {

    private Long modelId;

    private String versionName;

    private String versionUname;

    private List<String> path;

    private List<String> coverImages;

    private String description;

    private List<String> triggerWords;

    private String format;

    private StableDiffusionVersion stableDiffusionVersion;

    /**
     * Starts as COMPLETE when the caller sets nothing, but an explicit null from the setter
     * replaces it.
     */
    private String syncStatus = "COMPLETE";
}
