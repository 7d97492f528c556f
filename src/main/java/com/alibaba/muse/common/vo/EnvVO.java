/*
 * Serializable description of the environment tied to one node package version, with its runtime
 * details and both the requested and the installed package lists.
 */
package com.alibaba.muse.common.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 节点包版本环境VO类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EnvVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * Ties this environment to a single node package version.
     */
    private Long packageVersionId;

    private String name;

    private String version;

    private String path;

    private String description;

    private String buildId;

    private String author;

    private String coverImage;

    private String pythonVersion;

    private String from;

    private String platform;

    /**
     * Declared requirements, kept apart from the installedPackages list below, so the two can
     * differ.
     */
    private List<String> requirements;

    private List<String> installedPackages;

    private Date gmtCreate;

    private Date gmtModified;

    /**
     * Deletion marker kept as an Integer.
     */
    private Integer deleted;
}
