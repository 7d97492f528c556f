/*
 * Model categories, plus UNKNOWN and ALL; names mix upper and lower case.
 */
package com.alibaba.muse.common.enums;

public enum ModelType {
    UNKNOWN, ALL,
    Checkpoint, VAE, LoRA, Embedding,
    LoRA_XL, LoRA_FLUX,
    CONTROL_NET, CONTROL_NET_LLLITE, CONTROL_NET_SAI, CONTROL_NET_T2I,
}
