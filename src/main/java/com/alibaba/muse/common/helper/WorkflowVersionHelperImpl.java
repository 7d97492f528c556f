/*
 * Implements WorkflowVersionHelper by copying version properties into each target's builder. It
 * converts between WorkflowVersionDO, WorkflowVersionVO, the two creation requests and the export
 * form. Every single-object method returns null for a null source and otherwise builds a new
 * object. The list methods size the result to the input and route each element through the
 * interface's mapToDO or mapToVO, which choose the overload by runtime type. The class holds no
 * fields, so the INSTANCE singleton can be shared.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.vo.WorkflowVersionVO;
import com.alibaba.muse.common.vo.workflow.WorkflowCreateReq;
import com.alibaba.muse.common.vo.workflow.WorkflowVersionCreateReq;
import com.alibaba.muse.common.vo.workflow.version.WorkflowVersionExportVO;

import java.util.ArrayList;
import java.util.List;

public class WorkflowVersionHelperImpl implements WorkflowVersionHelper {

    /**
     * Full copy of every version field. coverImages gets a fresh ArrayList, so the entity never
     * shares that list with the view; a null list leaves the builder default in place.
     */
    @Override
    public WorkflowVersionDO toDO(WorkflowVersionVO source) {
        if ( source == null ) {
            return null;
        }

        WorkflowVersionDO.WorkflowVersionDOBuilder workflowVersionDO = WorkflowVersionDO.builder();

        workflowVersionDO.id( source.getId() );
        workflowVersionDO.workflowId( source.getWorkflowId() );
        workflowVersionDO.versionName( source.getVersionName() );
        workflowVersionDO.description( source.getDescription() );
        workflowVersionDO.graphSchema( source.getGraphSchema() );
        workflowVersionDO.workflowPreview( source.getWorkflowPreview() );
        workflowVersionDO.workflowInfo( source.getWorkflowInfo() );
        List<String> list = source.getCoverImages();
        if ( list != null ) {
            workflowVersionDO.coverImages( new ArrayList<String>( list ) );
        }
        workflowVersionDO.originId( source.getOriginId() );
        workflowVersionDO.originOwnerName( source.getOriginOwnerName() );
        workflowVersionDO.originOrganizationName( source.getOriginOrganizationName() );
        workflowVersionDO.originGmtModified( source.getOriginGmtModified() );
        workflowVersionDO.gmtCreate( source.getGmtCreate() );
        workflowVersionDO.gmtModified( source.getGmtModified() );
        workflowVersionDO.deleted( source.getDeleted() );

        return workflowVersionDO.build();
    }

    /**
     * From a workflow creation request only the description is kept. The version name, graph
     * schema, workflow id and every other field stay unset on this entity.
     */
    @Override
    public WorkflowVersionDO toDO(WorkflowCreateReq source) {
        if ( source == null ) {
            return null;
        }

        WorkflowVersionDO.WorkflowVersionDOBuilder workflowVersionDO = WorkflowVersionDO.builder();

        workflowVersionDO.description( source.getDescription() );

        return workflowVersionDO.build();
    }

    /**
     * On import, only versionName and the two timestamps are restored from an export record. This
     * method does not read a graph schema, preview, info or cover images.
     */
    @Override
    public WorkflowVersionDO toDO(WorkflowVersionExportVO source) {
        if ( source == null ) {
            return null;
        }

        WorkflowVersionDO.WorkflowVersionDOBuilder workflowVersionDO = WorkflowVersionDO.builder();

        workflowVersionDO.versionName( source.getVersionName() );
        workflowVersionDO.gmtCreate( source.getGmtCreate() );
        workflowVersionDO.gmtModified( source.getGmtModified() );

        return workflowVersionDO.build();
    }

    @Override
    public WorkflowVersionVO toVO(WorkflowVersionDO source) {
        if ( source == null ) {
            return null;
        }

        WorkflowVersionVO.WorkflowVersionVOBuilder workflowVersionVO = WorkflowVersionVO.builder();

        workflowVersionVO.id( source.getId() );
        workflowVersionVO.workflowId( source.getWorkflowId() );
        workflowVersionVO.versionName( source.getVersionName() );
        workflowVersionVO.description( source.getDescription() );
        workflowVersionVO.graphSchema( source.getGraphSchema() );
        workflowVersionVO.workflowPreview( source.getWorkflowPreview() );
        workflowVersionVO.workflowInfo( source.getWorkflowInfo() );
        List<String> list = source.getCoverImages();
        if ( list != null ) {
            workflowVersionVO.coverImages( new ArrayList<String>( list ) );
        }
        workflowVersionVO.originId( source.getOriginId() );
        workflowVersionVO.originOwnerName( source.getOriginOwnerName() );
        workflowVersionVO.originOrganizationName( source.getOriginOrganizationName() );
        workflowVersionVO.originGmtModified( source.getOriginGmtModified() );
        workflowVersionVO.gmtCreate( source.getGmtCreate() );
        workflowVersionVO.gmtModified( source.getGmtModified() );
        workflowVersionVO.deleted( source.getDeleted() );

        return workflowVersionVO.build();
    }

    /**
     * A list may mix WorkflowVersionVO and WorkflowVersionExportVO entries, because mapToDO
     * decides per element. The first unsupported or null element throws, and the partly filled
     * list is discarded with it.
     */
    @Override
    public List<WorkflowVersionDO> toDO(List<?> source) {
        if ( source == null ) {
            return null;
        }

        List<WorkflowVersionDO> list = new ArrayList<WorkflowVersionDO>( source.size() );
        for ( Object object : source ) {
            list.add( mapToDO( object ) );
        }

        return list;
    }

    /**
     * Same loop, but through mapToVO. For example, two WorkflowVersionDO entries give two VOs in
     * the same order, while a WorkflowVersionVO entry throws IllegalArgumentException.
     */
    @Override
    public List<WorkflowVersionVO> toVO(List<?> source) {
        if ( source == null ) {
            return null;
        }

        List<WorkflowVersionVO> list = new ArrayList<WorkflowVersionVO>( source.size() );
        for ( Object object : source ) {
            list.add( mapToVO( object ) );
        }

        return list;
    }

    /**
     * A version creation request supplies workflowId, versionName, graphSchema, workflowPreview
     * and workflowInfo. The id, description, cover images, origin fields, timestamps and deleted
     * flag are left unset.
     */
    @Override
    public WorkflowVersionDO toDO(WorkflowVersionCreateReq workflowVersionCreateReq) {
        if ( workflowVersionCreateReq == null ) {
            return null;
        }

        WorkflowVersionDO.WorkflowVersionDOBuilder workflowVersionDO = WorkflowVersionDO.builder();

        workflowVersionDO.workflowId( workflowVersionCreateReq.getWorkflowId() );
        workflowVersionDO.versionName( workflowVersionCreateReq.getVersionName() );
        workflowVersionDO.graphSchema( workflowVersionCreateReq.getGraphSchema() );
        workflowVersionDO.workflowPreview( workflowVersionCreateReq.getWorkflowPreview() );
        workflowVersionDO.workflowInfo( workflowVersionCreateReq.getWorkflowInfo() );

        return workflowVersionDO.build();
    }
}
