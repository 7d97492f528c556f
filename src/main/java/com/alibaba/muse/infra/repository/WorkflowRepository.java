/*
 * Data access for WorkflowDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.mybatisflex.core.service.IService;

public interface WorkflowRepository extends IService<WorkflowDO> {
}
