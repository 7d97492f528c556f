package com.alibaba.muse.infra.client.internal;

import com.alibaba.muse.common.vo.predict.client.CancelOperationResp;
import com.alibaba.muse.common.vo.predict.client.HealthResp;
import com.alibaba.muse.common.vo.predict.client.PauseOperationResp;
import com.alibaba.muse.common.vo.predict.client.ResumeOperationResp;
import com.alibaba.muse.common.vo.predict.client.RunAsyncResp;
import com.alibaba.muse.common.vo.predict.client.RunGraphRequestV2;
import com.alibaba.muse.common.vo.predict.client.RunGraphResponseV2;
import com.alibaba.muse.common.vo.predict.client.StandardResponse;
import com.alibaba.muse.common.vo.predict.client.SystemUsage;
import com.alibaba.muse.config.PredictApiConfiguration;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Predict HTTP客户端
 *
 */
@FeignClient(
    name = "predict-http-client",
    url = "${feign.predict.url}",
    configuration = PredictApiConfiguration.class
)
public interface PredictHttpClient {

    /**
     * 异步执行图
     */
    @RequestMapping(value = "/async/run", method = RequestMethod.POST)
    StandardResponse<RunAsyncResp> asyncRun(@RequestBody RunGraphRequestV2 request);

    /**
     * 查询异步执行任务状态
     */
    @RequestMapping(value = "/async/status/{session_id}", method = RequestMethod.GET)
    StandardResponse<RunGraphResponseV2> asyncStatus(@PathVariable(value = "session_id") String sessionId);

    /**
     * 健康性检查
     */
    @RequestMapping(value = "/health", method = RequestMethod.GET)
    StandardResponse<HealthResp> health();

    /**
     * 异步暂停生成
     *
     * @param requestId 请求ID
     */
    @RequestMapping(value = "/async/pause/{id}", method = RequestMethod.GET)
    StandardResponse<PauseOperationResp> asyncPause(@PathVariable(value = "id") Long requestId);

    /**
     * 异步恢复生成
     *
     * @param requestId 请求ID
     */
    @RequestMapping(value = "/async/resume/{id}", method = RequestMethod.GET)
    StandardResponse<ResumeOperationResp> asyncResume(@PathVariable(value = "id") Long requestId);

    /**
     * 异步生成取消
     *
     * @param requestId 请求ID
     */
    @RequestMapping(value = "/async/cancel/{id}", method = RequestMethod.GET)
    StandardResponse<CancelOperationResp> asyncCancel(@PathVariable(value = "id") Long requestId);

    /**
     * 获取系统资源使用情况
     */
    @RequestMapping(value = "/system_usage", method = RequestMethod.GET)
    StandardResponse<List<SystemUsage>> systemUsage();

}
