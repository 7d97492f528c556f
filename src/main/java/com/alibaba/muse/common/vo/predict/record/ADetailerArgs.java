package com.alibaba.muse.common.vo.predict.record;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * detailer 透传参数
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ADetailerArgs {

    //adetailer 模型名字
    private String adModel;

    //去噪参数
    private Double adDenoisingStrength;

    //模型置信度
    private Double adConfidence;

    //蒙版模糊度
    private Integer adMaskBlur;

    //蒙版扩大/缩小
    private Integer adDilateErode;

    //蒙版边缘预留像素
    private Integer adInpaintOnlyMaskedPadding;

    //仅保留蒙版
    private Boolean adInpaintOnlyMasked;

    //重绘推理参数
    private PredictArgs adInpaintingArgs;

    //仅重绘一张人脸
    private Boolean adOnlyRefineOneface;
}
