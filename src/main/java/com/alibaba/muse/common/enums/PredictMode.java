/*
 * Three prediction modes: SIMPLE, PROFESSIONAL and WORKFLOW, with no behaviour attached.
 */
package com.alibaba.muse.common.enums;

public enum PredictMode {
    SIMPLE,
    PROFESSIONAL,
    WORKFLOW,
}
