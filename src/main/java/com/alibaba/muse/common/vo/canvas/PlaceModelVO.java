/*
 * Holds a canvas id paired with one graph model's metadata.
 */
package com.alibaba.muse.common.vo.canvas;

import com.alibaba.muse.common.basic.GraphSchemaV2;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString.
 */
@Data
public class PlaceModelVO {


  private Long canvasId;

  private GraphSchemaV2.ModelMeta modelMeta;

}
