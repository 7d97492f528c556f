/*
 * Describes one resource that must be downloaded, either a model version or a node package
 * version. Two static factories build it from the matching metadata. Each factory sets the
 * resource type and copies the origin ids, the name and the version name.
 */
package com.alibaba.muse.common.vo.canvas;

import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.enums.ResourceType;

import lombok.Data;

@Data
public class RequireDownloadResource {
    private ResourceType resourceType;
    private Long originId;
    private Long originVersionId;
    private String resourceName;
    private String resourceVersionName;
    private Long size;
    private String detail;
    
    public static RequireDownloadResource fromModelMeta(GraphSchemaV2.ModelMeta modelMeta) {
        RequireDownloadResource requireDownloadResource = new RequireDownloadResource();
        requireDownloadResource.setResourceType(ResourceType.MUSE_MODEL_VERSION);
        requireDownloadResource.setOriginId(modelMeta.getOriginModelId());
        requireDownloadResource.setOriginVersionId(modelMeta.getOriginModelVersionId());
        requireDownloadResource.setResourceName(modelMeta.getModelName());
        requireDownloadResource.setResourceVersionName(modelMeta.getVersion());
        // Joins SD version and type with a slash, e.g. sdVersion "a" and type "b" give "a/b". A
        // null part prints as "null".
        requireDownloadResource.setDetail(modelMeta.getSdVersion()+"/"+modelMeta.getType());
        // A size of zero is stored as null, and any other size is copied unchanged.
        requireDownloadResource.setSize(modelMeta.getSize()==0?null:modelMeta.getSize());
        return requireDownloadResource;
    }
    
    /**
     * Size and detail stay null, because a node package brief carries neither.
     */
    public static RequireDownloadResource fromNodePkg(NodePkgBrief nodePkgBrief) {
        RequireDownloadResource requireDownloadResource = new RequireDownloadResource();
        requireDownloadResource.setResourceType(ResourceType.MUSE_NODE_PACKAGE_VERSION);
        requireDownloadResource.setOriginId(nodePkgBrief.getOriginPackageId());
        requireDownloadResource.setOriginVersionId(nodePkgBrief.getOriginPackageVersionId());
        requireDownloadResource.setResourceName(nodePkgBrief.getPackageName());
        requireDownloadResource.setResourceVersionName(nodePkgBrief.getPackageVersion());
        return requireDownloadResource;
    }
}
