/*
 * Copies node package version records field by field between the NodePackageVersionVO view object
 * and the NodePackageVersionDO persistence entity, in both directions, using each type's builder.
 * The single-object methods return null for null input. They copy the coverImages list into a new
 * ArrayList, and pass every other value across as-is without copying it. The list methods return
 * null for a null list; otherwise they send each element through mapToDO or mapToVO from the
 * implemented NodePackageVersionHelper interface and keep the input order.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.vo.NodePackageVersionVO;

import java.util.ArrayList;
import java.util.List;

public class NodePackageVersionHelperImpl implements NodePackageVersionHelper {

    @Override
    public NodePackageVersionDO toDO(NodePackageVersionVO source) {
        if ( source == null ) {
            return null;
        }

        NodePackageVersionDO.NodePackageVersionDOBuilder nodePackageVersionDO = NodePackageVersionDO.builder();

        nodePackageVersionDO.id( source.getId() );
        nodePackageVersionDO.packageId( source.getPackageId() );
        nodePackageVersionDO.buildId( source.getBuildId() );
        nodePackageVersionDO.versionName( source.getVersionName() );
        nodePackageVersionDO.debugPort( source.getDebugPort() );
        nodePackageVersionDO.path( source.getPath() );
        // When the source has no cover image list, the coverImages setter is skipped. The result
        // then holds whatever the builder leaves by default, which this method does not set to an
        // empty list.
        List<String> list = source.getCoverImages();
        if ( list != null ) {
            // The fresh ArrayList means adding to or removing from the entity's list later does
            // not change the view object's list, and the reverse also holds.
            nodePackageVersionDO.coverImages( new ArrayList<String>( list ) );
        }
        nodePackageVersionDO.originId( source.getOriginId() );
        nodePackageVersionDO.originOwnerName( source.getOriginOwnerName() );
        nodePackageVersionDO.originOrganizationName( source.getOriginOrganizationName() );
        nodePackageVersionDO.originGmtModified( source.getOriginGmtModified() );
        nodePackageVersionDO.gmtCreate( source.getGmtCreate() );
        nodePackageVersionDO.gmtModified( source.getGmtModified() );
        nodePackageVersionDO.deleted( source.getDeleted() );
        nodePackageVersionDO.syncStatus( source.getSyncStatus() );

        return nodePackageVersionDO.build();
    }

    @Override
    public NodePackageVersionVO toVO(NodePackageVersionDO source) {
        if ( source == null ) {
            return null;
        }

        NodePackageVersionVO.NodePackageVersionVOBuilder nodePackageVersionVO = NodePackageVersionVO.builder();

        nodePackageVersionVO.id( source.getId() );
        nodePackageVersionVO.packageId( source.getPackageId() );
        nodePackageVersionVO.buildId( source.getBuildId() );
        nodePackageVersionVO.versionName( source.getVersionName() );
        nodePackageVersionVO.debugPort( source.getDebugPort() );
        nodePackageVersionVO.path( source.getPath() );
        List<String> list = source.getCoverImages();
        if ( list != null ) {
            nodePackageVersionVO.coverImages( new ArrayList<String>( list ) );
        }
        nodePackageVersionVO.originId( source.getOriginId() );
        nodePackageVersionVO.originOwnerName( source.getOriginOwnerName() );
        nodePackageVersionVO.originOrganizationName( source.getOriginOrganizationName() );
        nodePackageVersionVO.originGmtModified( source.getOriginGmtModified() );
        nodePackageVersionVO.gmtCreate( source.getGmtCreate() );
        nodePackageVersionVO.gmtModified( source.getGmtModified() );
        nodePackageVersionVO.deleted( source.getDeleted() );
        nodePackageVersionVO.syncStatus( source.getSyncStatus() );

        return nodePackageVersionVO.build();
    }

    @Override
    public List<NodePackageVersionDO> toDO(List<?> sources) {
        if ( sources == null ) {
            return null;
        }

        // Sizing the list to the input avoids regrowth, and an empty input gives an empty,
        // non-null list.
        List<NodePackageVersionDO> list = new ArrayList<NodePackageVersionDO>( sources.size() );
        for ( Object object : sources ) {
            // Elements are converted one at a time in order, so position i of the result matches
            // position i of the input. What happens to an element of another type is decided by
            // the interface's mapToDO.
            list.add( mapToDO( object ) );
        }

        return list;
    }

    @Override
    public List<NodePackageVersionVO> toVO(List<?> sources) {
        if ( sources == null ) {
            return null;
        }

        List<NodePackageVersionVO> list = new ArrayList<NodePackageVersionVO>( sources.size() );
        for ( Object object : sources ) {
            // Mirrors the DO list conversion, with each element going through the interface's
            // mapToVO.
            list.add( mapToVO( object ) );
        }

        return list;
    }
}
