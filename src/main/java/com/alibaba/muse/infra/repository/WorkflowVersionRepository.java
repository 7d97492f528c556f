/*
 * Data access for WorkflowVersionDO rows through MyBatis-Flex IService, adding bulk removal and
 * listing keyed by the parent workflow id.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.mybatisflex.core.service.IService;

import java.util.List;

public interface WorkflowVersionRepository extends IService<WorkflowVersionDO> {
    /**
     * 根据模版id删除版本
     */
    Boolean removeByWorkflowId(Long workflowId);

    /**
     * 根据模版id查询列表
     */
    List<WorkflowVersionDO> listByWorkflowId(Long workflowId);
}
