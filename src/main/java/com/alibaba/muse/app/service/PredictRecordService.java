package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.predict.record.SubmitPredictRecordResponse;
import com.alibaba.muse.common.vo.predict.record.SubmitPredictTaskRequest;

/**
 * 预测记录服务
 */
public interface PredictRecordService {
    /**
     * 专业版模型预测
     *
     * @param submitPredictTaskRequest 提交预测任务请求
     * @return 预测任务结果
     */
    SubmitPredictRecordResponse submitProfessionalPredict(SubmitPredictTaskRequest submitPredictTaskRequest);
}
