/*
 * Reply to an asynchronous canvas run, carrying only the id of the prediction task.
 */
package com.alibaba.muse.common.vo.canvas;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 画布异步运行返回，用 predictTaskId 轮询任务结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AsyncRunResp {

    /**
     * Null when the no-argument constructor was used and nothing was set.
     */
    private Long predictTaskId;
}
