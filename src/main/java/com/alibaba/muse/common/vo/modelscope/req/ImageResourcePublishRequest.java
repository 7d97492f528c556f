/*
 * Request body for publishing a media item to the store.
 */
package com.alibaba.muse.common.vo.modelscope.req;

import lombok.Data;

/**
 * 发布素材到商店的请求
 */
@Data
public class ImageResourcePublishRequest {

    private String name;

    private String url;

    /**
     * Width and height are Integer here.
     */
    private Integer width;

    private Integer height;

    private String sourceType;

    private String description;

    private String imageTags;
}
