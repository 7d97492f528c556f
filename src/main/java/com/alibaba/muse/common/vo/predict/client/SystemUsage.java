package com.alibaba.muse.common.vo.predict.client;

import lombok.Data;

/**
 * Usage of one device of the predict service, passed on to the UI as is.
 */
@Data
public class SystemUsage {
    private String device;
    private String name;
    private Long memoryTotal;
    private Long memoryUsed;
    private Double utilization;
}
