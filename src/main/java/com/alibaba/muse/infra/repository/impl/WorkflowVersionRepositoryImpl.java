/*
 * Filters version rows by workflow_id for the bulk list and bulk delete. Single-row CRUD is
 * inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.persistence.mapper.WorkflowVersionMapper;
import com.alibaba.muse.infra.repository.WorkflowVersionRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

import static com.alibaba.muse.common.persistence.entity.table.WorkflowVersionTableDef.WORKFLOW_VERSION;

/**
 * Workflow version CRUD plus listing and removing the versions of one workflow.
 */
@Service
public class WorkflowVersionRepositoryImpl extends ServiceImpl<WorkflowVersionMapper, WorkflowVersionDO> implements WorkflowVersionRepository {

    @Override
    public Boolean removeByWorkflowId(Long workflowId) {
        // Deletes every version row of the workflow in one statement. Returns true only when at
        // least one row was removed.
        return remove(WORKFLOW_VERSION.WORKFLOW_ID.eq(workflowId));
    }

    @Override
    public List<WorkflowVersionDO> listByWorkflowId(Long workflowId) {
        // Gives an empty list for a workflow without versions.
        return list(WORKFLOW_VERSION.WORKFLOW_ID.eq(workflowId));
    }
}
