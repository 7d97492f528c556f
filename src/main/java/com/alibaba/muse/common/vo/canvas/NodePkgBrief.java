/*
 * Lombok-generated data holder for a node package version: its local ids, origin ids, build id,
 * names, version and resource naming.
 */
package com.alibaba.muse.common.vo.canvas;

import lombok.Data;

@Data
public class NodePkgBrief{
    private Long packageId;
    private Long packageVersionId;

    /**
     * These origin ids are what a download request copies.
     */
    private Long originPackageId;
    private Long originPackageVersionId;
    
    private String packageBuildId;
    private String packageName;
    private String packageUname;
    private String packageVersion;
    
    private String resourceName;
    private String resourceVersionName;
}
