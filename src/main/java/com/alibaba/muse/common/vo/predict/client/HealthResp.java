package com.alibaba.muse.common.vo.predict.client;

import lombok.Data;

@Data
public class HealthResp {
    /**
     * "ok" when the predict service is healthy.
     */
    private String status;
}
