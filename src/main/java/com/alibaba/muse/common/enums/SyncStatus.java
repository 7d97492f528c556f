/*
 * Four-state summary of DownloadStatus, folding the ten download states into active, paused, error
 * or complete.
 */
package com.alibaba.muse.common.enums;

public enum SyncStatus {
    ACTIVE, PAUSED, ERROR, COMPLETE,
    ;

    /**
     * Unlike DownloadStatus.from this is case-sensitive, so "complete" throws
     * IllegalArgumentException.
     */
    public static SyncStatus from(String name) {
        return from(DownloadStatus.valueOf(name));
    }

    public static SyncStatus from(DownloadStatus downloadStatus) {
        return switch (downloadStatus) {
            case PENDING, ACTIVE, WAITING -> SyncStatus.ACTIVE;
            case PAUSED -> SyncStatus.PAUSED;
            case ERROR, REMOVED, ERROR_PROCESSED, REMOVED_PROCESSED -> SyncStatus.ERROR;
            case COMPLETE, COMPLETE_PROCESSED -> SyncStatus.COMPLETE;
        };
    }
}
