/*
 * Base model versions, each paired with a display label, with lenient parsing that falls back to
 * UNKNOWN.
 */
package com.alibaba.muse.common.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum StableDiffusionVersion {
    UNKNOWN("未知"),
    ALL("全部"),
    SD_1_5("1.5"),
    SD_XL("XL"),
    SD_2("2.0"),
    SD_2_1("2.1"),
    SD_3("3"),
    FLUX_1("FLUX.1"),
    QWEN_IMAGE_20_B("Qwen Image 20B"),
    WAN_VIDEO_2_1_T2V_1_3_B("Wan2.1 1.3B T2V"),
    WAN_VIDEO_2_1_14_B("Wan2.1 14B"),
    WAN_VIDEO_2_1_T2V_14_B("Wan2.1 14B T2V"),
    WAN_VIDEO_2_1_I2V_14_B("Wan2.1 14B I2V"),
    WAN_VIDEO_2_1_FLF2V_14_B("Wan2.1 14B FLF2V"),
    WAN_VIDEO_2_2_T2V_A_14_B("Wan2.2 14B A T2V"),
    WAN_VIDEO_2_2_I2V_A_14_B("Wan2.2 14B A I2V"),
    WAN_VIDEO_2_2_TI2V_5_B("Wan2.2 5B IT2V"),
    ;

    /**
     * Display label only; parsing ignores it and matches constant names.
     */
    private final String desc;

    StableDiffusionVersion(String desc) {
        this.desc = desc;
    }

    /**
     * Jackson uses this to deserialize: "sd_xl" becomes SD_XL, but the label "XL", null or any
     * unmatched text gives UNKNOWN instead of an error.
     */
    @JsonCreator
    public static StableDiffusionVersion fromValue(String value) {
        if (value == null) {
            return UNKNOWN;
        }
        try {
            value = value.toUpperCase();
            return StableDiffusionVersion.valueOf(value);
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }

    public String getDesc() {
        return desc;
    }
}
