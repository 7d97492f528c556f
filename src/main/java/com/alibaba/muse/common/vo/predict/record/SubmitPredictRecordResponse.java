/*
 * Reply to a prediction submission: one task id as text, the record id, and a list of numeric task
 * ids.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(description = "提交生图任务响应")
public class SubmitPredictRecordResponse {

    /**
     * A String, whereas each entry in taskIdList is a Long.
     */
    @Schema(description = "任务id")
    private String taskId;

    @Schema(description = "预测记录id")
    private Long recordId;

    /**
     * A list of task ids, beside the single taskId above.
     */
    @Schema(description = "预测任务id列表")
    private List<Long> taskIdList;
}
