/*
 * Lombok-backed holder for the fields that an update carries for an existing model version, picked
 * by id.
 */
package com.alibaba.muse.common.vo.model;

import lombok.Data;

import java.util.List;

@Data
public class ModelVersionUpdateVO {

    private Long id;

    private String tagShowName;

    private String description;

    private List<String> triggerWords;

    private List<String> coverImages;
}
