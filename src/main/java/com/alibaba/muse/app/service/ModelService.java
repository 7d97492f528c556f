/*
 * Declares model operations: removal by id, paged listing and single lookup that both include
 * version information, and adding, editing and copying, each of which returns the resulting
 * ModelVO. It also provides the default front-end template used for models.
 */
package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.ModelVO;
import com.alibaba.muse.common.vo.model.ModelAddVO;
import com.alibaba.muse.common.vo.model.ModelDefaultTemplateVO;
import com.alibaba.muse.common.vo.model.ModelEditVO;
import com.alibaba.muse.common.vo.model.ModelFilterVO;
import com.alibaba.muse.common.vo.model.ModelSelectVO;
import com.mybatisflex.core.paginate.Page;

/**
 * 模型信息Service
 */
public interface ModelService {

    ModelDefaultTemplateVO getModelDefaultFrontEndTemplate();

    Boolean removeById(Long id);

    /**
     * 获取模型列表，以及其版本信息
     */
    Page<ModelSelectVO> listWithVersion(ModelFilterVO pageVO);

    /**
     * 获取模型信息，以及其版本信息
     */
    ModelVO getWithVersion(Long id);

    ModelVO add(ModelAddVO addVO);

    ModelVO edit(ModelEditVO editVO);

    ModelVO copy(Long id);
}
