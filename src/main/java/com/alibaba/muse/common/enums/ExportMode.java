/*
 * Three export modes, LOCAL, SHOP and SHOP_FORCE, with no behaviour attached.
 */
package com.alibaba.muse.common.enums;

public enum ExportMode {
    LOCAL,
    SHOP,
    SHOP_FORCE;
}
