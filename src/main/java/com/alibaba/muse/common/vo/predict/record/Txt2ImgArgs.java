/*
 * Text-to-image request arguments that carry the output width and height, both described in the
 * API schema.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Data
@Schema(description = "文生图参数")
public class Txt2ImgArgs {

    @Schema(description = "宽度 Width")
    private Integer width;

    @Schema(description = "高度 Height")
    private Integer height;
}
