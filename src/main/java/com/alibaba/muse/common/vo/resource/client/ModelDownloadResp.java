/*
 * Carries what a client needs to fetch one model: the original model and version ids, a repository
 * name, file names mapped to download URLs, and the model and version view objects.
 */
package com.alibaba.muse.common.vo.resource.client;

import com.alibaba.muse.common.vo.ModelVO;
import com.alibaba.muse.common.vo.ModelVersionVO;

import lombok.Data;

import java.util.Map;

@Data
public class ModelDownloadResp {

    /**
     * 原始模型id
     */
    private Long originalModelId;


    /**
     * 原始模型版本id
     */
    private Long originalModelVersionId;

    /**
     * 仓库名
     */
    private String repoName;

    /**
     * 需要下载的文件名和文件下载的url
     */
    private Map<String, String> nameUrlMap;

    /**
     * 模型的内容
     */
    private ModelVO modelVO;

    /**
     * 模型版本内容
     */
    private ModelVersionVO modelVersionVO;
}
