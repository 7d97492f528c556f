/*
 * Converts workflows between the persistence entity WorkflowDO, the view object WorkflowVO, the
 * creation request and the export form by copying properties into each target's builder. Each
 * single-object method returns null for a null source. The list methods size the result to the
 * input and pass each element to mapToDO or mapToVO, which are inherited from WorkflowHelper. The
 * nested versions list is carried across only between WorkflowVO and WorkflowDO, where the
 * protected version helpers convert it element by element. The class holds no fields, so one
 * instance can serve every call.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.vo.WorkflowVO;
import com.alibaba.muse.common.vo.WorkflowVersionVO;
import com.alibaba.muse.common.vo.workflow.WorkflowCreateReq;
import com.alibaba.muse.common.vo.workflow.WorkflowExportVO;

import java.util.ArrayList;
import java.util.List;

public class WorkflowHelperImpl implements WorkflowHelper {

    /**
     * Copies all eleven scalar fields one to one. Versions go through
     * workflowVersionVOListToWorkflowVersionDOList, so a null versions list stays null and an
     * empty one becomes a new empty list of entities.
     */
    @Override
    public WorkflowDO toDO(WorkflowVO source) {
        if ( source == null ) {
            return null;
        }

        WorkflowDO.WorkflowDOBuilder workflowDO = WorkflowDO.builder();

        workflowDO.id( source.getId() );
        workflowDO.name( source.getName() );
        workflowDO.uname( source.getUname() );
        workflowDO.originId( source.getOriginId() );
        workflowDO.originOwnerName( source.getOriginOwnerName() );
        workflowDO.originOrganizationName( source.getOriginOrganizationName() );
        workflowDO.originGmtModified( source.getOriginGmtModified() );
        workflowDO.pin( source.getPin() );
        workflowDO.gmtCreate( source.getGmtCreate() );
        workflowDO.gmtModified( source.getGmtModified() );
        workflowDO.deleted( source.getDeleted() );
        workflowDO.versions( workflowVersionVOListToWorkflowVersionDOList( source.getVersions() ) );

        return workflowDO.build();
    }

    /**
     * A creation request supplies only the name. The id, uname, pin, origin fields, timestamps,
     * deleted flag and versions are never set on the builder, so they keep whatever defaults the
     * WorkflowDO builder gives them.
     */
    @Override
    public WorkflowDO toDO(WorkflowCreateReq source) {
        if ( source == null ) {
            return null;
        }

        WorkflowDO.WorkflowDOBuilder workflowDO = WorkflowDO.builder();
        workflowDO.name( source.getName() );

        return workflowDO.build();
    }

    @Override
    public WorkflowVO toVO(WorkflowDO source) {
        if ( source == null ) {
            return null;
        }

        WorkflowVO.WorkflowVOBuilder workflowVO = WorkflowVO.builder();

        workflowVO.id( source.getId() );
        workflowVO.name( source.getName() );
        workflowVO.uname( source.getUname() );
        workflowVO.originId( source.getOriginId() );
        workflowVO.originOwnerName( source.getOriginOwnerName() );
        workflowVO.originOrganizationName( source.getOriginOrganizationName() );
        workflowVO.originGmtModified( source.getOriginGmtModified() );
        workflowVO.pin( source.getPin() );
        workflowVO.gmtCreate( source.getGmtCreate() );
        workflowVO.gmtModified( source.getGmtModified() );
        workflowVO.deleted( source.getDeleted() );
        workflowVO.versions( workflowVersionDOListToWorkflowVersionVOList( source.getVersions() ) );

        return workflowVO.build();
    }

    /**
     * Accepts a list of any element type and leaves the per-element conversion to mapToDO. The
     * result keeps the input's order and size, so three elements give three results in the same
     * positions. A null list gives null, not an empty list.
     */
    @Override
    public List<WorkflowDO> toDO(List<?> source) {
        if ( source == null ) {
            return null;
        }

        List<WorkflowDO> list = new ArrayList<WorkflowDO>( source.size() );
        for ( Object object : source ) {
            list.add( mapToDO( object ) );
        }

        return list;
    }

    /**
     * Same loop as the DO list method, but through mapToVO; an empty input list yields a new empty
     * list.
     */
    @Override
    public List<WorkflowVO> toVO(List<?> source) {
        if ( source == null ) {
            return null;
        }

        List<WorkflowVO> list = new ArrayList<WorkflowVO>( source.size() );
        for ( Object object : source ) {
            list.add( mapToVO( object ) );
        }

        return list;
    }

    /**
     * Builds a WorkflowDO from an export record using only name, gmtCreate and gmtModified. The
     * id, uname, pin, origin fields and versions are not set.
     */
    @Override
    public WorkflowDO toDO(WorkflowExportVO source) {
        if ( source == null ) {
            return null;
        }

        WorkflowDO.WorkflowDOBuilder workflowDO = WorkflowDO.builder();

        workflowDO.name( source.getName() );
        workflowDO.gmtCreate( source.getGmtCreate() );
        workflowDO.gmtModified( source.getGmtModified() );

        return workflowDO.build();
    }

    @Override
    public WorkflowExportVO toImportVO(WorkflowDO source) {
        if ( source == null ) {
            return null;
        }

        WorkflowExportVO.WorkflowExportVOBuilder workflowExportVO = WorkflowExportVO.builder();

        workflowExportVO.name( source.getName() );
        workflowExportVO.gmtCreate( source.getGmtCreate() );
        workflowExportVO.gmtModified( source.getGmtModified() );

        return workflowExportVO.build();
    }

    /**
     * A null element yields null, and the list helper stores that null in place, so element
     * positions match the input.
     */
    protected WorkflowVersionDO workflowVersionVOToWorkflowVersionDO(WorkflowVersionVO workflowVersionVO) {
        if ( workflowVersionVO == null ) {
            return null;
        }

        WorkflowVersionDO.WorkflowVersionDOBuilder workflowVersionDO = WorkflowVersionDO.builder();

        workflowVersionDO.id( workflowVersionVO.getId() );
        workflowVersionDO.workflowId( workflowVersionVO.getWorkflowId() );
        workflowVersionDO.versionName( workflowVersionVO.getVersionName() );
        workflowVersionDO.description( workflowVersionVO.getDescription() );
        workflowVersionDO.graphSchema( workflowVersionVO.getGraphSchema() );
        workflowVersionDO.workflowPreview( workflowVersionVO.getWorkflowPreview() );
        workflowVersionDO.workflowInfo( workflowVersionVO.getWorkflowInfo() );
        // The cover images are copied into a new ArrayList, so later edits to the source's list do
        // not show up in the entity. A null list is skipped, leaving the builder's default for
        // coverImages.
        List<String> list = workflowVersionVO.getCoverImages();
        if ( list != null ) {
            workflowVersionDO.coverImages( new ArrayList<String>( list ) );
        }
        workflowVersionDO.originId( workflowVersionVO.getOriginId() );
        workflowVersionDO.originOwnerName( workflowVersionVO.getOriginOwnerName() );
        workflowVersionDO.originOrganizationName( workflowVersionVO.getOriginOrganizationName() );
        workflowVersionDO.originGmtModified( workflowVersionVO.getOriginGmtModified() );
        workflowVersionDO.gmtCreate( workflowVersionVO.getGmtCreate() );
        workflowVersionDO.gmtModified( workflowVersionVO.getGmtModified() );
        workflowVersionDO.deleted( workflowVersionVO.getDeleted() );

        return workflowVersionDO.build();
    }

    /**
     * Presizes the output to the input size and converts each version in order. A null input gives
     * null; an empty input gives an empty list.
     */
    protected List<WorkflowVersionDO> workflowVersionVOListToWorkflowVersionDOList(List<WorkflowVersionVO> workflowVersionVOList) {
        if ( workflowVersionVOList == null ) {
            return null;
        }

        List<WorkflowVersionDO> workflowVersionDOList = new ArrayList<WorkflowVersionDO>( workflowVersionVOList.size() );
        for ( WorkflowVersionVO workflowVersionVO : workflowVersionVOList ) {
            workflowVersionDOList.add( workflowVersionVOToWorkflowVersionDO( workflowVersionVO ) );
        }

        return workflowVersionDOList;
    }

    /**
     * Reverse of workflowVersionVOToWorkflowVersionDO with the same fields and the same
     * cover-image copy. It is used when a WorkflowDO's versions are turned into view objects.
     */
    protected WorkflowVersionVO workflowVersionDOToWorkflowVersionVO(WorkflowVersionDO workflowVersionDO) {
        if ( workflowVersionDO == null ) {
            return null;
        }

        WorkflowVersionVO.WorkflowVersionVOBuilder workflowVersionVO = WorkflowVersionVO.builder();

        workflowVersionVO.id( workflowVersionDO.getId() );
        workflowVersionVO.workflowId( workflowVersionDO.getWorkflowId() );
        workflowVersionVO.versionName( workflowVersionDO.getVersionName() );
        workflowVersionVO.description( workflowVersionDO.getDescription() );
        workflowVersionVO.graphSchema( workflowVersionDO.getGraphSchema() );
        workflowVersionVO.workflowPreview( workflowVersionDO.getWorkflowPreview() );
        workflowVersionVO.workflowInfo( workflowVersionDO.getWorkflowInfo() );
        List<String> list = workflowVersionDO.getCoverImages();
        if ( list != null ) {
            workflowVersionVO.coverImages( new ArrayList<String>( list ) );
        }
        workflowVersionVO.originId( workflowVersionDO.getOriginId() );
        workflowVersionVO.originOwnerName( workflowVersionDO.getOriginOwnerName() );
        workflowVersionVO.originOrganizationName( workflowVersionDO.getOriginOrganizationName() );
        workflowVersionVO.originGmtModified( workflowVersionDO.getOriginGmtModified() );
        workflowVersionVO.gmtCreate( workflowVersionDO.getGmtCreate() );
        workflowVersionVO.gmtModified( workflowVersionDO.getGmtModified() );
        workflowVersionVO.deleted( workflowVersionDO.getDeleted() );

        return workflowVersionVO.build();
    }

    /**
     * Called from toVO(WorkflowDO); it keeps order and size, and any null version entry stays null
     * in the result.
     */
    protected List<WorkflowVersionVO> workflowVersionDOListToWorkflowVersionVOList(List<WorkflowVersionDO> workflowVersionDOList) {
        if ( workflowVersionDOList == null ) {
            return null;
        }

        List<WorkflowVersionVO> workflowVersionVOList = new ArrayList<WorkflowVersionVO>( workflowVersionDOList.size() );
        for ( WorkflowVersionDO workflowVersionDO : workflowVersionDOList ) {
            workflowVersionVOList.add( workflowVersionDOToWorkflowVersionVO( workflowVersionDO ) );
        }

        return workflowVersionVOList;
    }
}
