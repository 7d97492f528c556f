/*
 * Download lifecycle states; terminal ones can be marked processed, and all map to the coarser
 * SyncStatus.
 */
package com.alibaba.muse.common.enums;

public enum DownloadStatus {
    PENDING, ACTIVE, WAITING, PAUSED, ERROR, COMPLETE, REMOVED,
    COMPLETE_PROCESSED, ERROR_PROCESSED, REMOVED_PROCESSED,
    ;

    /**
     * Only COMPLETE, ERROR and REMOVED change; everything else is returned as is, so a second call
     * changes nothing.
     */
    public static DownloadStatus postProcess(DownloadStatus status) {
        return switch (status) {
            case COMPLETE -> COMPLETE_PROCESSED;
            case ERROR -> ERROR_PROCESSED;
            case REMOVED -> REMOVED_PROCESSED;
            default -> status;
        };
    }

    /**
     * Case-insensitive, e.g. "complete" gives COMPLETE_PROCESSED; unknown names throw
     * IllegalArgumentException.
     */
    public static DownloadStatus postProcess(String status) {
        return postProcess(DownloadStatus.valueOf(status.toUpperCase()));
    }

    public static DownloadStatus from(String status) {
        return DownloadStatus.valueOf(status.toUpperCase());
    }

    public DownloadStatus postProcess() {
        return postProcess(this);
    }

    public SyncStatus toSyncStatus() {
        return SyncStatus.from(this);
    }
}
