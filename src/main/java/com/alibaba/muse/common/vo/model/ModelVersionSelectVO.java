/*
 * Serializable version entry shown in a model selection list: its ids, name, algorithm version,
 * file paths, size, format and the first cover image.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.enums.StableDiffusionVersion;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 模型选择列表中的版本
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ModelVersionSelectVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * Id of the counterpart version this one came from, kept beside the local id.
     */
    private Long originId;

    private String name;

    private StableDiffusionVersion stableDiffusionVersion;

    /**
     * A list, so one version can span several files.
     */
    private List<String> path;

    private Long size;

    private String format;

    /**
     * Only the first cover is carried, wrapped so that it serializes as an object with a url.
     */
    private CoverImage firstCoverImage;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CoverImage implements Serializable {

        /**
         * Needed because the outer class serializes this nested object along with itself.
         */
        private static final long serialVersionUID = 1L;

        private String url;
    }
}
