/*
 * Data access for NodePackageDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.mybatisflex.core.service.IService;

public interface NodePackageRepository extends IService<NodePackageDO> {
}
