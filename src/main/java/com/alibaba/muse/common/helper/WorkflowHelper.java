/*
 * Declares MapStruct conversions for workflows. These turn a WorkflowVO, a WorkflowCreateReq or a
 * WorkflowExportVO into a WorkflowDO entity, and an entity back into a WorkflowVO or a
 * WorkflowExportVO, singly or as lists of VO and entity. INSTANCE holds the implementation
 * MapStruct generates.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.vo.WorkflowVO;
import com.alibaba.muse.common.vo.workflow.WorkflowCreateReq;
import com.alibaba.muse.common.vo.workflow.WorkflowExportVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface WorkflowHelper {

    WorkflowHelper INSTANCE = Mappers.getMapper(WorkflowHelper.class);

    WorkflowDO toDO(WorkflowVO vo);

    WorkflowDO toDO(WorkflowCreateReq req);

    WorkflowVO toVO(WorkflowDO workflowDO);

    default WorkflowDO mapToDO(Object source) {
        if (source instanceof WorkflowVO) {
            return toDO((WorkflowVO) source);
        }
        throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
    }

    default WorkflowVO mapToVO(Object source) {
        if (source instanceof WorkflowDO) {
            return toVO((WorkflowDO) source);
        }
        throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
    }

    List<WorkflowDO> toDO(List<?> vos);

    List<WorkflowVO> toVO(List<?> workflowDOs);

    WorkflowDO toDO(WorkflowExportVO workflowExportVO);

    WorkflowExportVO toImportVO(WorkflowDO workflowDO);

}
