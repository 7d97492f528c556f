/*
 * Kinds of image generation a task can run, as four fixed constants.
 */
package com.alibaba.muse.common.vo.predict.record;

public enum PredictType {

    TXT_2_IMG, IMG_2_IMG, INPAINTING, DIFFUSION;

}
