/*
 * Data access for EnvDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.mybatisflex.core.service.IService;

public interface EnvRepository extends IService<EnvDO> {

}
