/*
 * Data access for ModelDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.mybatisflex.core.service.IService;

public interface ModelRepository extends IService<ModelDO> {
}
