/*
 * Data access for NodePackageVersionDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.mybatisflex.core.service.IService;

public interface NodePackageVersionRepository extends IService<NodePackageVersionDO> {
}
