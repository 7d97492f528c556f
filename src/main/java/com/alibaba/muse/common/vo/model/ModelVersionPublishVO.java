/*
 * Lombok-generated getters and setters carry a published model version's data, including where it
 * is stored, its display name and its weights file details.
 */
package com.alibaba.muse.common.vo.model;

import lombok.Data;

import java.util.List;

@Data
public class ModelVersionPublishVO {

    private Long id;

    /**
     * 存放位置
     */
    private String path;

    /**
     * 版本名称
     */
    private String name;

    /**
     * 显示名称
     */
    private String tagShowName;

    private String description;

    private List<String> triggerWords;

    private List<String> coverImages;

    private String weightsName;

    /**
     * Being a primitive long, an unset size reads as 0 rather than null.
     */
    private long weightsSize;

    private String weightsSha256;
}
