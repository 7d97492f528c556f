package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.vo.WorkflowVersionVO;
import com.alibaba.muse.common.vo.workflow.WorkflowCreateReq;
import com.alibaba.muse.common.vo.workflow.WorkflowVersionCreateReq;
import com.alibaba.muse.common.vo.workflow.version.WorkflowVersionExportVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface WorkflowVersionHelper {

    /**
     * Mappers.getMapper loads the class named after this interface with an Impl suffix, here
     * WorkflowVersionHelperImpl. It does so once, when the interface is initialised.
     */
    WorkflowVersionHelper INSTANCE = Mappers.getMapper(WorkflowVersionHelper.class);

    WorkflowVersionDO toDO(WorkflowVersionVO source);

    /**
     * <pre>
     *     WorkflowCreateReq -> WorkflowVersionDO
     * </pre>
     */
    WorkflowVersionDO toDO(WorkflowCreateReq source);

    WorkflowVersionDO toDO(WorkflowVersionExportVO source);

    WorkflowVersionVO toVO(WorkflowVersionDO source);

    List<WorkflowVersionDO> toDO(List<?> source);

    /**
     * Dispatches by runtime type: WorkflowVersionVO and WorkflowVersionExportVO go to their own
     * overloads. Any other type throws IllegalArgumentException naming its class. A null source
     * matches neither test and reaches the else branch, where calling getClass on it throws
     * NullPointerException.
     */
    default WorkflowVersionDO mapToDO(Object source) {
        if (source instanceof WorkflowVersionVO) {
            return toDO((WorkflowVersionVO) source);
        } else if (source instanceof WorkflowVersionExportVO) {
            return toDO((WorkflowVersionExportVO) source);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
        }
    }

    List<WorkflowVersionVO> toVO(List<?> source);

    /**
     * Only WorkflowVersionDO is accepted; other types and null end the same way as in mapToDO.
     */
    default WorkflowVersionVO mapToVO(Object source) {
        if (source instanceof WorkflowVersionDO) {
            return toVO((WorkflowVersionDO) source);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
        }
    }

    /**
     * <pre>
     *     WorkflowVersionCreateReq -> WorkflowVersionDO
     * </pre>
     */
    WorkflowVersionDO toDO(WorkflowVersionCreateReq workflowVersionCreateReq);
}
