/*
 * Kinds of resource: models, node packages and workflows with their versions, plus image media.
 */
package com.alibaba.muse.common.enums;

public enum ResourceType {
    MUSE_MODEL,
    MUSE_MODEL_VERSION,
    MUSE_NODE_PACKAGE,
    MUSE_NODE_PACKAGE_VERSION,
    MUSE_WORKFLOW,
    MUSE_WORKFLOW_VERSION,
    MUSE_IMAGE_MEDIA,
   ;
}
