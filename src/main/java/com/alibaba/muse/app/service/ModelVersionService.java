/*
 * Declares model version removal by id and lookup of a version's front-end information.
 */
package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.model.ModelVersionFrontVO;

/**
 * 模型版本信息Service
 */
public interface ModelVersionService {

    Boolean removeById(Long id);

    /**
     * 获取模型版本的前端使用信息
     */
    ModelVersionFrontVO getFrontInfo(Long id);
}
