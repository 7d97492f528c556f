/*
 * Cover image returned by the store, reduced to its URL.
 */
package com.alibaba.muse.common.vo.modelscope;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 商店返回的封面图片
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CoverImageDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
}
