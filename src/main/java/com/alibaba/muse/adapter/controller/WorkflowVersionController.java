/*
 * Handles removal, listing and lookup of workflow versions under /api/v1/workflowVersion through
 * WorkflowVersionRepository, converting results with WorkflowVersionHelper. Removal enforces that
 * a workflow keeps at least one version.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.WorkflowVersionService;
import com.alibaba.muse.common.helper.WorkflowVersionHelper;
import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.persistence.entity.table.WorkflowVersionTableDef;
import com.alibaba.muse.common.vo.WorkflowVersionVO;
import com.alibaba.muse.infra.repository.WorkflowVersionRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/workflowVersion")
public class WorkflowVersionController {
    @Autowired
    WorkflowVersionService workflowVersionService;
    WorkflowVersionHelper helper = WorkflowVersionHelper.INSTANCE;
    @Autowired
    private WorkflowVersionRepository workflowVersionRepository;

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        WorkflowVersionDO workflowVersionDO = workflowVersionRepository.getById(id);
        if(workflowVersionDO == null) {
            // A missing id fails here with an exception instead of returning false.
            throw new RuntimeException("工作流版本不存在, 无法删除");
        }
        // The list includes the version being removed, so a size of 1 means it is the workflow's
        // last version. Example: with two versions, the first removal succeeds and the next one is
        // rejected.
        List<WorkflowVersionDO> workflowVersionDOS = workflowVersionRepository.list(WorkflowVersionTableDef.WORKFLOW_VERSION.WORKFLOW_ID.eq(workflowVersionDO.getWorkflowId()));
        if(workflowVersionDOS.size() == 1) {
            throw new RuntimeException("工作流版本只有一个, 请直接删除整个工作流");
        }
        return workflowVersionRepository.removeById(id);
    }

    @GetMapping("list")
    public List<WorkflowVersionVO> list() {
        // All versions across all workflows are returned, unfiltered and unpaged.
        return helper.toVO(workflowVersionRepository.list());
    }

    @GetMapping("getInfo/{id}")
    public WorkflowVersionVO getInfo(@PathVariable Long id) {
        // The repository lookup is passed to the helper without a null check, so an unknown id
        // goes to the mapper as null.
        return helper.toVO(workflowVersionRepository.getById(id));
    }
}
