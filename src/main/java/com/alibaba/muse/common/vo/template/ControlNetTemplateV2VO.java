/*
 * Groups ControlNet options by Stable Diffusion version and adds default control weight and
 * guidance start and end values for the front end. The fields are package-private, but Lombok's
 * @Data still generates public getters and setters for them.
 */
package com.alibaba.muse.common.vo.template;

import com.alibaba.muse.common.enums.StableDiffusionVersion;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * ControlNet模版
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "ControlNet模版V2")
public class ControlNetTemplateV2VO {

    /**
     * Keyed by version, so each version carries one option list.
     */
    @Schema(description = "ControlNets")
    Map<StableDiffusionVersion, List<ControlNetTemplateItemV2>> controlNets;

    /**
     * Boxed Float, so an unset default stays null rather than becoming 0.
     */
    @Schema(description = "DefaultControlWeight")
    Float controlWeight;

    @Schema(description = "DefaultControlGuidanceStart")
    Float controlGuidanceStart;

    @Schema(description = "DefaultControlGuidanceEnd")
    Float controlGuidanceEnd;

}
