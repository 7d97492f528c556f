/*
 * Lombok data holder for one downloadable item: its source, destination, size and download
 * progress.
 */
package com.alibaba.muse.common.vo.nodepackage;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Field defaults hold only through the no-argument constructor; the all-arguments one overwrites
 * them.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class ZipDownloadVO {
    private String description;
    private String sourceUrl;
    private String destPath;
    private String contentName;
    private String contentType = "node";
    private Long contentSize;
    private String contentDetail;
    private String downloadStatus = "PENDING";
    private Long downloadSize;
    private Long remoteSourceId;
    private Long localSourceId;
}
