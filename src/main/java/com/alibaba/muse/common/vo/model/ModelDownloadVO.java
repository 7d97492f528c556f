/*
 * Holds a source model id, its version id and a login auth string.
 */
package com.alibaba.muse.common.vo.model;

import lombok.Data;

@Data
public class ModelDownloadVO {

    private Long originalModelId;

    private Long originalModelVersionId;

    private String loginAuth;
}
