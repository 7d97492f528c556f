/*
 * Lombok data holder that maps each string key to the list of front-end render options offered for
 * it.
 */
package com.alibaba.muse.common.vo.model;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
@Schema(description = "模型页预测默认模板")
public class ModelDefaultTemplateVO {

    @Schema(description = "可选字段候选")
    private Map<String, List<FrontEndRenderArgs>> selectiveFieldsCandidates;
}
