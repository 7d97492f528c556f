package com.alibaba.muse.infra.client.internal;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Minio HTTP客户端
 *
 */
@FeignClient(name = "minio-http-client", url = "${feign.minio.address}")
public interface MinioHttpClient {

    /**
     * 健康性检查
     */
    @RequestMapping(value = "/minio/health/live", method = RequestMethod.GET)
    void checkHealthLive();

}
