/*
 * Declares workflow operations: removal by id, lookup and paged listing with version information,
 * and copying, adding and editing, each of the last three returning the resulting WorkflowVO.
 */
package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.WorkflowVO;
import com.alibaba.muse.common.vo.workflow.WorkflowAddVO;
import com.alibaba.muse.common.vo.workflow.WorkflowEditVO;
import com.alibaba.muse.common.vo.workflow.WorkflowFilterVO;
import com.mybatisflex.core.paginate.Page;

/**
 * 工作流信息Service
 */
public interface WorkflowService {

    Boolean removeById(Long id);

    WorkflowVO getWithVersionById(Long id);

    Page<WorkflowVO> listWithVersion(WorkflowFilterVO pageVO);

    WorkflowVO copy(Long id);

    WorkflowVO add(WorkflowAddVO addVO);

    WorkflowVO edit(WorkflowEditVO editVO);
}
