/*
 * Holds one resource download's details (source URL, destination path, resource type and id,
 * sizes, status, progress and speed) as a Lombok @Data bean with generated accessors, equals,
 * hashCode and toString.
 */
package com.alibaba.muse.common.vo.resource;

import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.enums.ResourceType;

import lombok.Data;

import java.util.Map;

/**
 * 资源下载详情
 */
@Data
public class ResourceDownloadVO {

    private Long id;

    private String description;

    private String sourceUrl;

    private String destPath;

    private ResourceType resourceType;

    private Long resourceId;

    private Long resourceSize;

    private DownloadStatus downloadStatus;

    private Long downloadSize;

    private Long downloadSpeed;

    /**
     * Open key-value extras with no initializer, so it stays null until a setter assigns a map.
     */
    private Map<String, Object> extras;
}
