/*
 * Serializable value object for one model version; Lombok generates its accessors,
 * equals/hashCode, a builder and both an empty and an all-fields constructor.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.enums.SyncStatus;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 模型版本VO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ModelVersionVO implements Serializable {

    /**
     * Kept explicit so Java serialization does not derive a version id from the field layout.
     */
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

    private Long originId;

    private String originOwnerName;

    private String originOrganizationName;

    /**
     * Stored as a Long, unlike the Date timestamps below.
     */
    private Long originGmtModified;

    private Date gmtCreate;

    private Date gmtModified;

    /**
     * Boxed Integer rather than a boolean, so it may also be null.
     */
    private Integer deleted;
}
