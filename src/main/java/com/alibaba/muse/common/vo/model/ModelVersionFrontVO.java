/*
 * Holds one model version's data, including its model's name and type, as a serializable value
 * object; Lombok generates its accessors, equality, builder and constructors.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.enums.SyncStatus;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serial;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The builder needs the all-arguments constructor, which must be declared explicitly once the
 * no-arguments constructor is also present.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ModelVersionFrontVO implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long modelId;
    private String versionName;
    private String versionUname;
    private List<String> path;
    private List<String> coverImages;
    private String description;
    private List<String> triggerWords;
    private String format;
    private StableDiffusionVersion stableDiffusionVersion;
    private SyncStatus syncStatus;
    private Long originModelVersionId;
    private String originOwnerName;
    private String originOrganizationName;
    /**
     * This is a Long, unlike the Date fields below.
     */
    private Long originGmtModified;
    private Date gmtCreate;
    private Date gmtModified;
    private Integer deleted;
    private String modelName;
    private ModelType modelType;
}
