/*
 * Serializable view of one media item, holding file facts such as size and dimensions, descriptive
 * text, the details of the item it originates from, and a sync state.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.enums.MediaType;
import com.alibaba.muse.common.enums.SyncStatus;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 素材VO类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ImageMediaVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String sourceType;

    private MediaType mediaType;

    private Long size;

    private Long width;

    private Long height;

    private String url;

    /**
     * Tags travel as one String, not a list.
     */
    private String imageTags;

    private String description;

    /**
     * Extra details stay an unparsed String here.
     */
    private String extraInfo;

    /**
     * The origin fields describe the item this one came from.
     */
    private Long originId;

    private String originOwnerName;

    private String originOrganizationName;

    /**
     * A Long, unlike the Date timestamps below, so it is not converted the same way.
     */
    private Long originGmtModified;

    private Date gmtCreate;

    private Date gmtModified;

    private Integer deleted;

    /**
     * Typed as the SyncStatus enum.
     */
    private SyncStatus syncStatus;
}
