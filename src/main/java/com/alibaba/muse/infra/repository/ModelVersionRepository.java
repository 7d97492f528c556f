/*
 * Data access for ModelVersionDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.mybatisflex.core.service.IService;

public interface ModelVersionRepository extends IService<ModelVersionDO> {

}
