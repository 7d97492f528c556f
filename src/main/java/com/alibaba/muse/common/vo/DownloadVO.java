/*
 * Serializable record of one download task: where it comes from, where it is written, which
 * resource it belongs to, and its status and transfer counters.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.enums.ResourceType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 下载任务VO类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DownloadVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String description;

    private String sourceUrl;

    private String cookie;

    private String destPath;

    private ResourceType resourceType;

    /**
     * Read together with resourceType; the id alone does not say which kind of resource it names.
     */
    private Long resourceId;

    private Long resourceSize;

    /**
     * Typed as the DownloadStatus enum, so only that enum's constants can be held.
     */
    private DownloadStatus downloadStatus;

    private Long downloadSize;

    private Long downloadSpeed;

    private Date gmtCreate;

    private Date gmtModified;

    /**
     * Deletion marker kept as an Integer, not a boolean.
     */
    private Integer deleted;
}
