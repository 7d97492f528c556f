/*
 * Serializable record pairing an id with a publish URL; Lombok supplies accessors, a builder and
 * both constructors.
 */
package com.alibaba.muse.common.vo.img;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ImageMediaPublishVO implements Serializable {

    private Long id;

    private String publishUrl;

}
