/*
 * Prediction states from queueing and processing through success, failure, timeout, cancellation
 * or pause.
 */
package com.alibaba.muse.common.enums;

public enum PredictStatus {
    QUEUEING, PENDING,
    PROCESSING,
    SUCCESS, FAILED, TIMEOUT, CANCELED, PAUSED,
    ;
}
