/*
 * Editable fields of a media item, with the item chosen by id.
 */
package com.alibaba.muse.common.vo.img;

import lombok.Data;

/**
 * 素材可编辑字段
 */
@Data
public class ImageMediaUpdateVO {

    private Long id;

    private String name;

    private String url;

    private String description;

    /**
     * Size and dimensions are Integer here, while ImageMediaVO holds them as Long.
     */
    private Integer size;

    private Integer width;

    private Integer height;
}
