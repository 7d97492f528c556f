/*
 * Declares a Feign client for the ModelScope HTTP API, whose base URL comes from the
 * modelscope.http.url property and whose client setup comes from ModelScopeApiConfiguration. Each
 * abstract method is a GET request that sends the caller's token string unchanged as the Cookie
 * header. Path variables fill the repo id, image id or organization name, and the JSON body is
 * decoded into the matching response type. getDownloadUrl sends no request; it only builds a URL
 * string.
 */
package com.alibaba.muse.infra.client.modelscope;

import com.alibaba.muse.common.vo.modelscope.ModelScopeFileResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeImageResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseObjectResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeOrganizationNameResponse;
import com.alibaba.muse.config.ModelScopeApiConfiguration;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * ModelScope HTTP客户端
 *
 */
@FeignClient(
    name = "model-scope-http-client",
    url = "${modelscope.http.url}",
    configuration = ModelScopeApiConfiguration.class
)
public interface ModelScopeHttpClient {

    /**
     * 获取模型库存储文件
     *
     * @param cookie    用户token
     * @param repoId    模型repoid
     * @param revision  模型版本
     */
    @RequestMapping(value = "/api/v1/models/{repoId}/repo/files?Revision={revision}&Recursive=True", method = RequestMethod.GET)
    ModelScopeFileResponse getRepoFiles(@RequestHeader(value = "Cookie") String cookie,
                                        @PathVariable(value = "repoId") String repoId,
                                        @RequestParam(value = "revision") String revision);

    /**
     * 获取生图信息
     *
     * @param cookie    用户token
     * @param imageId    生图记录id
     */
    @RequestMapping(value = "/api/v1/aigc/picture/{imageId}", method = RequestMethod.GET)
    ModelScopeImageResponse getImageInfo(@RequestHeader(value = "Cookie") String cookie,
                                              @PathVariable(value = "imageId") Long imageId);

    /**
     * 检查名称是否是组织
     *
     * @param cookie  用户token
     * @param name    组织名
     */
    @RequestMapping(value = "/api/v1/organizations/isOrg/{name}", method = RequestMethod.GET)
    ModelScopeOrganizationNameResponse checkNameIsOrganization(@RequestHeader(value = "Cookie") String cookie,
                                                               @PathVariable(value = "name") String name);

    /**
     * 获取缺省模板
     *
     * @param cookie  用户token
     */
    @RequestMapping(value = "/api/v1/muse/model/defaultTemplate", method = RequestMethod.GET)
    ModelScopeMuseObjectResponse getTemplate(@RequestHeader(value = "Cookie") String cookie);

    /**
     * 获取文件下载地址
     */
    default String getDownloadUrl(String baseUrl, String repoId, String revision, String filePath) {
        // The parts are joined exactly as given, with no URL encoding and no slash handling, so a
        // baseUrl ending in "/" yields a double slash; for example ("B", "org/m", "v1", "w.bin")
        // gives "B/api/v1/models/org/m/repo?Revision=v1&FilePath=w.bin", and a null argument
        // appears as the text "null".
        return String.format("%s/api/v1/models/%s/repo?Revision=%s&FilePath=%s", baseUrl, repoId, revision, filePath);
    }

}
