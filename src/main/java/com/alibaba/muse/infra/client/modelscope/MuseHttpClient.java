package com.alibaba.muse.infra.client.modelscope;

import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseFlowResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseFlowVersionResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseModelResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseModelVersionResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseNodeResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseNodeVersionResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseOssResponse;
import com.alibaba.muse.config.ModelScopeApiConfiguration;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Muse HTTP客户端
 *
 */
@FeignClient(
    name = "muse-http-client",
    url = "${modelscope.http.url}",
    configuration = ModelScopeApiConfiguration.class,
    path = "${modelscope.http.path}"
)
public interface MuseHttpClient {

    /**
     * 获取流程信息
     *
     * @param cookie 用户token
     * @param workflowId 流程id
     */
    @RequestMapping(value = "/shop/workflow/getInfo", method = RequestMethod.GET)
    ModelScopeMuseFlowResponse getWorkflowInfo(@RequestHeader(value = "Cookie") String cookie,
                                                                   @RequestParam(value = "workflowId") Long workflowId);

    /**
     * 获取流程版本信息
     *
     * @param cookie 用户token
     * @param workflowVersionId 流程版本id
     */
    @RequestMapping(value = "/shop/workflowVersion/getVersionInfo", method = RequestMethod.GET)
    ModelScopeMuseFlowVersionResponse getWorkflowVersionInfo(@RequestHeader(value = "Cookie") String cookie,
                                                             @RequestParam(value = "workflowVersionId") Long workflowVersionId);

    /**
     * 获取节点包信息
     *
     * @param cookie 用户token
     * @param nodePackageId 节点包id
     */
    @RequestMapping(value = "/shop/node_package/detail", method = RequestMethod.GET)
    ModelScopeMuseNodeResponse getNodePackageInfo(@RequestHeader(value = "Cookie") String cookie,
                                               @RequestParam(value = "nodePackageId") Long nodePackageId);

    /**
     * 获取节点包版本信息
     *
     * @param cookie 用户token
     * @param nodePackageId 节点包id
     */
    @RequestMapping(value = "/shop/node_package/version/detail", method = RequestMethod.GET)
    ModelScopeMuseNodeVersionResponse getNodePackageVersionInfo(@RequestHeader(value = "Cookie") String cookie,
                                                                @RequestParam(value = "nodePackageId") Long nodePackageId);

    /**
     * 获取店铺内模型信息
     *
     * @param cookie 用户token
     * @param id 模型id
     */
    @RequestMapping(value = "/model/get", method = RequestMethod.GET)
    ModelScopeMuseModelResponse getShopModelInfo(@RequestHeader(value = "Cookie") String cookie,
                                                 @RequestParam(value = "id") Long id);

    /**
     * 获取ModelScope内模型信息
     *
     * @param cookie 用户token
     * @param path 模型路径
     * @param name 模型名称
     */
    @RequestMapping(value = "/modelscope/get", method = RequestMethod.GET)
    ModelScopeMuseModelResponse getModelScopeModelInfo(@RequestHeader(value = "Cookie") String cookie,
                                                 @RequestParam(value = "Path") String path,
                                                 @RequestParam(value = "Name") String name);

    /**
     * 获取店铺内模型版本信息
     *
     * @param cookie 用户token
     * @param versionId 模型版本id
     */
    @RequestMapping(value = "/model/version/get", method = RequestMethod.GET)
    ModelScopeMuseModelVersionResponse getShopModelVersionInfo(@RequestHeader(value = "Cookie") String cookie,
                                                 @RequestParam(value = "versionId") Long versionId);

    /**
     * 获取ModelScope内模型版本信息
     *
     * @param cookie 用户token
     * @param path 模型版本路径
     * @param name 模型版本名称
     * @param revision 模型版本版本
     */
    @RequestMapping(value = "/model/version/modelscope/get", method = RequestMethod.GET)
    ModelScopeMuseModelVersionResponse getModelScopeModelVersionInfo(@RequestHeader(value = "Cookie") String cookie,
                                                                 @RequestParam(value = "Path") String path,
                                                                 @RequestParam(value = "Name") String name,
                                                                 @RequestParam(value = "Revision") String revision);

    /**
     * 获取muse临时上传凭证
     *
     * @param cookie 用户token
     * @param type 文件类型
     * @param fileName 文件名
     */
    @RequestMapping(value = "/tool/getTempCred", method = RequestMethod.GET)
    ModelScopeMuseOssResponse getTempCred(@RequestHeader(value = "Cookie") String cookie,
                                          @RequestParam(value = "type") String type,
                                          @RequestParam(value = "fileName") String fileName);
}
