/*
 * Request body for editing a model and reconciling its version list in one call.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;

import java.util.List;

import lombok.Data;

@Data
public class ModelEditVO {

    /**
     * Picks the model to change; all other fields are its new values.
     */
    private Long id;

    private String name;

    private String uname;

    private String description;

    private ModelType type;

    private StableDiffusionVersion stableDiffusionVersion;

    /**
     * 版本 id 为空的新增，有 id 的更新，不在列表中的已有版本被删除
     */
    private List<ModelVersionEditVO> versions;

    /**
     * Same shape as the version used when adding, plus an id that tells an update from an insert.
     */
    @Data
    public static class ModelVersionEditVO {
        /**
         * A null id means this version is new.
         */
        private Long id;

        private String versionName;

        private String description;

        private String format;

        private List<String> path;

        private List<String> coverImages;

        private List<String> triggerWords;

        private StableDiffusionVersion stableDiffusionVersion;
    }
}
