/*
 * Health endpoints under /health. check builds its report only from static flags in GlobalFlag and
 * does not probe any service. systemUsage asks PredictHttpClient for usage data and returns an
 * empty list whenever the call throws.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.common.vo.predict.client.SystemUsage;
import com.alibaba.muse.config.GlobalFlag;
import com.alibaba.muse.infra.client.internal.PredictHttpClient;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/health")
public class HealthController {

    private final static Logger log = LoggerFactory.getLogger(HealthController.class);

    @Autowired
    PredictHttpClient predictHttpClient;

    @GetMapping(value = "/check")
    public SystemStatus check() {
        // springStatus reads the shutdown flag inverted, so true means DOWN. The other three flags
        // mean UP when true.
        return SystemStatus.builder()
                .springStatus(GlobalFlag.shutdown ? "DOWN" : "UP")
                .downloadStatus(GlobalFlag.downloadServiceAlive ? "UP" : "DOWN")
                .predictStatus(GlobalFlag.predictServiceAlive ? "UP" : "DOWN")
                .minioStatus(GlobalFlag.minioServiceAlive ? "UP" : "DOWN")
                .build();
    }

    @GetMapping(value = "/systemUsage")
    public List<SystemUsage> systemUsage() {
        // Any exception from the client or from getData is logged and swallowed, so callers get an
        // empty list instead of an error. A null data value from the client is still returned as
        // null.
        try {
            return predictHttpClient.systemUsage().getData();
        } catch (Exception e) {
            log.error("check predict service health error", e);
        }
        return new ArrayList<>();
    }

    @Data
    @Builder
    public static class SystemStatus {

        private String springStatus;

        private String downloadStatus;

        private String predictStatus;

        private String minioStatus;
    }
}
