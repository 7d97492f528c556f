package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

/**
 * InpaintingArgs extends this class and relies on the canEqual, equals and hashCode that @Data
 * generates here.
 */
@Data
@Schema(description = "图生图参数")
public class Img2ImgArgs {

    @Schema(description = "输入图片 Image")
    private String image;

    @Schema(description = "重绘幅度 Denoising Strength")
    private Double strength;

    @Schema(description = "缩放宽度 Resize Width")
    private Integer resizeWidth;

    @Schema(description = "缩放高度 Resize Height")
    private Integer resizeHeight;
}
