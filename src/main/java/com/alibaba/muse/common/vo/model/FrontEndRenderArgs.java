/*
 * One dropdown option for the front end: a label to show and the value it stands for.
 */
package com.alibaba.muse.common.vo.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 前端下拉选项：label 展示，value 为真实值
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class FrontEndRenderArgs {

    private String label;

    /**
     * Kept as text, whatever the underlying type.
     */
    private String value;
}
