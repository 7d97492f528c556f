/*
 * Request body for adding a model together with its versions; each version lists its files, cover
 * images and trigger words.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;

import java.util.List;

import lombok.Data;

@Data
public class ModelAddVO {

    private String name;

    private String uname;

    private String description;

    private ModelType type;

    private StableDiffusionVersion stableDiffusionVersion;

    /**
     * Versions are nested in the body, so the model and its versions arrive in one request.
     */
    private List<ModelVersionAddVO> versions;

    @Data
    public static class ModelVersionAddVO {
        private String versionName;

        private String description;

        private String format;

        /**
         * A list, so one version can name several files.
         */
        private List<String> path;

        private List<String> coverImages;

        private List<String> triggerWords;

        /**
         * Each version has its own algorithm version beside the model-level one.
         */
        private StableDiffusionVersion stableDiffusionVersion;
    }
}
