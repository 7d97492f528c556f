package com.alibaba.muse.common.vo.predict.record;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 高清修复 透传参数
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HiresFixArgs {

    //放大模型名字
    private String modelName;

    //放大倍数
    private Double scale;

    //重绘幅度
    private Double strength;
}
