/*
 * Fixed option lists for image-generation settings: model types, Stable Diffusion versions,
 * ADetailer detection models, hires-fix upscalers and sampler names. SD3 and FLUX are each limited
 * to the single sampler "Euler".
 */
package com.alibaba.muse.infra.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConfigUtil {
    /**
     * The List.of and singletonList constants reject any change. The Arrays.asList ones reject
     * adds and removals but still let set replace an entry, and every holder of the shared list
     * would see that change.
     */
    public static final List<String> MODEL_TYPE_LIST = List.of("Checkpoint", "Lora", "VAE");
    public static final List<String> STABLE_DIFFUSION_VERSION_LIST = List.of("SDXL","SD1.5","SD3","FLUX");
    public static final List<String> ADETAILER_MODEL_LIST = Arrays.asList("face_yolov8n.pt", "face_yolov8s.pt", "hand_yolov8n.pt","hand_yolov8s.pt","person_yolov8n-seg.pt","person_yolov8s-seg.pt","deepfashion2_yolov8s-seg.pt"
    );
    public static final List<String> HIRES_FIX_MODELS = Arrays.asList("R-ESRGAN 4x+", "R-ESRGAN 4x+ Anime 6B", "R-ESRGAN 2x+", "R-ESRGAN AnimeVideo", "R-ESRGAN General 4xV3"
    );
    public static final List<String> SAMPLER_METHODS = Arrays.asList(
            "DPM++ 2M Karras", "DPM++ SDE Karras", "DPM++ 2M SDE Exponential", "DPM++ 2M SDE Karras",
            "Euler a", "Euler", "LMS", "Heun", "DPM2", "DPM2 a", "DPM++ 2S a", "DPM++ 2M",
            "DPM++ SDE", "DPM++ 2M SDE", "DPM++ 2M SDE Heun", "DPM++ 2M SDE Heun Karras",
            "DPM++ 2M SDE Heun Exponential", "DPM++ 3M SDE", "DPM++ 3M SDE Karras",
            "DPM++ 3M SDE Exponential", "DPM fast", "DPM adaptive", "LMS Karras",
            "DPM2 Karras", "DPM2 a Karras", "DPM++ 2S a Karras", "LCM"
    );

    public static final List<String> SD3_SAMPLER_METHODS = Collections.singletonList("Euler");

    public static final List<String> FLUX_SAMPLER_METHODS = Collections.singletonList("Euler");
}
