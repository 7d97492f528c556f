/*
 * Lombok data class that Jackson fills from aria2 status results. A download may list its files,
 * and each FileInfo lists the URIs it is fetched from, each with its own status. The Long fields
 * rely on the numeric text converting, so a non-numeric value in one of them fails the whole
 * conversion.
 */
package com.alibaba.muse.infra.aria2.resp;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One download as aria2's tellStatus/tellActive/tellWaiting report it. aria2 sends numbers as JSON
 * strings; they are read into the Long fields.
 */
@Data
@ToString
@EqualsAndHashCode
public class Aria2Status {
    private String gid;
    /**
     * active, waiting, paused, error, complete or removed.
     */
    private String status;
    private Long totalLength;
    private Long completedLength;
    private Long uploadLength;
    private String bitfield;
    private Long downloadSpeed;
    private Long uploadSpeed;
    private String infoHash;
    private Long numSeeders;
    private String seeder;
    private Long pieceLength;
    private Long numPieces;
    private Long connections;
    private String errorCode;
    private String errorMessage;
    private List<String> followedBy;
    private String following;
    private String belongsTo;
    private String dir;
    private List<FileInfo> files;
    private Bittorrent bittorrent;
    private Long verifiedLength;
    private String verifyIntegrityPending;

    @Data
    public static class FileInfo {
        /**
         * The index also arrives as text and is read into an Integer.
         */
        private Integer index;
        private String path;
        private Long length;
        private Long completedLength;
        private String selected;
        private List<UriInfo> uris;
    }

    @Data
    public static class UriInfo {
        private String uri;
        private String status;
    }
}
