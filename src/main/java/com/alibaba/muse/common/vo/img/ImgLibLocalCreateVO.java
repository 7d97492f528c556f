/*
 * Body for creating a media item locally, with its name, location, descriptive text, kind, size,
 * dimensions, tags and sync state.
 */
package com.alibaba.muse.common.vo.img;

import com.alibaba.muse.common.enums.MediaType;

import lombok.Data;

/**
 * 本地新建素材（也是推理服务保存结果的回调请求体）
 */
@Data
public class ImgLibLocalCreateVO {

    private String name;

    private String url;

    private String description;

    private String sourceType;

    private MediaType mediaType;

    private Long size;

    private Long width;

    private Long height;

    private String imageTags;

    /**
     * Plain text, not the SyncStatus enum; it defaults to COMPLETE when the body leaves it out.
     */
    private String syncStatus = "COMPLETE";
}
