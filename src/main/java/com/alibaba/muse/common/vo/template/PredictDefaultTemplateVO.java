/*
 * Default template for the image-generation page: a prefilled submit request plus the candidate
 * values offered for selectable fields. Only @Data is applied, so instances come from the
 * no-argument constructor and setters, with no builder.
 */
package com.alibaba.muse.common.vo.template;

import com.alibaba.muse.common.vo.model.FrontEndRenderArgs;
import com.alibaba.muse.common.vo.predict.record.SubmitPredictTaskRequest;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 生图页默认模板
 *
 */
@Data
@Schema(description = "生图页默认模板")
public class PredictDefaultTemplateVO {

    @Schema(description = "默认请求")
    private SubmitPredictTaskRequest defaultRequest;

    /**
     * Maps a field name to its list of candidates.
     */
    @Schema(description = "列表类型可选字段候选")
    private Map<String, List<FrontEndRenderArgs>> selectiveFieldsCandidates;

    /**
     * Adds one level: field name, then a key within that field, then that key's candidates.
     */
    @Schema(description = "字典列表类型可选字段候选")
    private Map<String, Map<String, List<FrontEndRenderArgs>>> dictSelectiveFieldsCandidates;

}
