/*
 * Entity kinds in the shop, without version variants, plus ALL.
 */
package com.alibaba.muse.common.enums;

public enum ShopEntityType {
    MUSE_NODE_PACKAGE,
    MUSE_WORKFLOW,
    MUSE_IMAGE_MEDIA,
    MUSE_MODEL,
    ALL,
    ;
}
