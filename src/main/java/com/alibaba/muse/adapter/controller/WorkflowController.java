/*
 * Handles workflow CRUD under /api/v1/workflow. Copy, add, edit, remove, list and detail go
 * through WorkflowService, and several of them return version information. Update and page call
 * WorkflowRepository directly. They use the shared WorkflowHelper mapper to convert between
 * WorkflowVO and the persistence object, skipping the service layer.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.WorkflowService;
import com.alibaba.muse.common.helper.WorkflowHelper;
import com.alibaba.muse.common.vo.WorkflowVO;
import com.alibaba.muse.common.vo.workflow.WorkflowAddVO;
import com.alibaba.muse.common.vo.workflow.WorkflowEditVO;
import com.alibaba.muse.common.vo.workflow.WorkflowFilterVO;
import com.alibaba.muse.infra.repository.WorkflowRepository;
import com.mybatisflex.core.paginate.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/workflow")
public class WorkflowController {
    /**
     * Shared mapper instance used only by the two repository-backed endpoints to convert between
     * view and persistence objects.
     */
    WorkflowHelper helper = WorkflowHelper.INSTANCE;
    @Autowired
    private WorkflowRepository workflowRepository;
    @Autowired
    private WorkflowService workflowService;

    @GetMapping("copy/{id}")
    public WorkflowVO copy(@PathVariable Long id) {
        return workflowService.copy(id);
    }

    @PostMapping("add")
    public WorkflowVO add(@RequestBody WorkflowAddVO workflowAddVO)  {
        return workflowService.add(workflowAddVO);
    }

    @PostMapping("edit")
    public WorkflowVO edit(@RequestBody WorkflowEditVO workflowEditVO) {
        return workflowService.edit(workflowEditVO);
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        return workflowService.removeById(id);
    }

    @PutMapping("update")
    public boolean update(@RequestBody WorkflowVO workflowVO) {
        // The VO is converted and written straight through the repository, so any logic in
        // WorkflowService.edit is not applied here. The result reports the repository's update
        // outcome.
        return workflowRepository.updateById(helper.toDO(workflowVO));
    }

    @PostMapping("list")
    public Page<WorkflowVO> list(@RequestBody WorkflowFilterVO workflowFilterVO) {
        // Unlike page, this goes through the service, which returns workflows together with their
        // versions.
        return workflowService.listWithVersion(workflowFilterVO);
    }

    @GetMapping("getInfo/{id}")
    public WorkflowVO getInfo(@PathVariable Long id) {
        return workflowService.getWithVersionById(id);
    }

    @GetMapping("page")
    public Page<WorkflowVO> page(Page<WorkflowVO> page) {
        // The request-bound page is mapped to persistence type for the query, and each returned
        // record is mapped back to a VO. No filter is applied, and version data is not attached.
        return workflowRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }
}
