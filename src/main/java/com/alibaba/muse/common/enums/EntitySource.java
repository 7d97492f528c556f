/*
 * Where an entity comes from: unknown, the shop, or local.
 */
package com.alibaba.muse.common.enums;

public enum EntitySource {
    UNKNOWN, SHOP, LOCAL
}
