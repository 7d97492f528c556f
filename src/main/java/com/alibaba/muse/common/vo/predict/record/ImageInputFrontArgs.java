/*
 * Image input settings from the front end: source image and mask, each given by library id or by
 * direct value, plus the repaint strength and mask options.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

/**
 * 图像输入参数 面向前端. A library image id, when given, wins over the image url.
 */
@Data
@Schema(description = "图像输入参数 面向前端")
public class ImageInputFrontArgs {

    /**
     * A library id; see the class note on which source applies.
     */
    @Schema(description = "输入图片id")
    private Long imageId;

    @Schema(description = "输入图片")
    private String image;

    @Schema(description = "重绘幅度 Denoising Strength")
    private Double strength;

    /**
     * Mask counterpart of imageId.
     */
    @Schema(description = "蒙版图片id")
    private Long maskImageId;

    @Schema(description = "蒙版图片 Mask Image")
    private String maskImage;

    /**
     * A primitive int, so it can never be null and stays 4 when omitted.
     */
    @Schema(description = "蒙版模糊 Mask Blur", defaultValue = "4")
    private int maskBlur = 4;

    /**
     * A primitive boolean that is false unless the request sets it.
     */
    @Schema(description = "是否使用重绘全图 Inpaint Full Res", defaultValue = "false")
    private boolean inpaintFullRes = false;

    /**
     * A primitive int that is 0 unless set.
     */
    @Schema(description = "重绘全图填充 Inpaint Full Res Padding", defaultValue = "0")
    private int inpaintFullResPadding = 0;
}
