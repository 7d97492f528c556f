/*
 * Converts node packages between NodePackageVO and the NodePackageDO entity, and converts each
 * package's versions list along the way. The top-level list methods dispatch each element through
 * NodePackageHelper's mapToDO or mapToVO. The nested versions list is walked by protected helpers
 * that map NodePackageVersionVO and NodePackageVersionDO field by field. Null handling differs by
 * level: a null version inside versions becomes a null entry, but a null package inside a
 * top-level list reaches getClass() and throws.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.vo.NodePackageVO;
import com.alibaba.muse.common.vo.NodePackageVersionVO;

import java.util.ArrayList;
import java.util.List;

public class NodePackageHelperImpl implements NodePackageHelper {

    /**
     * Copies the scalar package fields directly and rebuilds versions as new NodePackageVersionDO
     * objects, so the entity holds no version object that the VO also holds.
     */
    @Override
    public NodePackageDO toDO(NodePackageVO source) {
        if (source == null) {
            return null;
        }

        NodePackageDO.NodePackageDOBuilder nodePackageDO = NodePackageDO.builder();

        nodePackageDO.id(source.getId());
        nodePackageDO.name(source.getName());
        nodePackageDO.uname(source.getUname());
        nodePackageDO.description(source.getDescription());
        nodePackageDO.originId(source.getOriginId());
        nodePackageDO.originOwnerName(source.getOriginOwnerName());
        nodePackageDO.originOrganizationName(source.getOriginOrganizationName());
        nodePackageDO.originGmtModified(source.getOriginGmtModified());
        nodePackageDO.gmtCreate(source.getGmtCreate());
        nodePackageDO.gmtModified(source.getGmtModified());
        nodePackageDO.deleted(source.getDeleted());
        nodePackageDO.favorite(source.getFavorite());
        // A null versions list stays null; an empty one becomes a new empty list.
        nodePackageDO.versions(nodePackageVersionVOListToNodePackageVersionDOList(source.getVersions()));

        return nodePackageDO.build();
    }

    @Override
    public NodePackageVO toVO(NodePackageDO source) {
        if (source == null) {
            return null;
        }

        NodePackageVO.NodePackageVOBuilder nodePackageVO = NodePackageVO.builder();

        nodePackageVO.id(source.getId());
        nodePackageVO.name(source.getName());
        nodePackageVO.uname(source.getUname());
        nodePackageVO.description(source.getDescription());
        nodePackageVO.originId(source.getOriginId());
        nodePackageVO.originOwnerName(source.getOriginOwnerName());
        nodePackageVO.originOrganizationName(source.getOriginOrganizationName());
        nodePackageVO.originGmtModified(source.getOriginGmtModified());
        nodePackageVO.gmtCreate(source.getGmtCreate());
        nodePackageVO.gmtModified(source.getGmtModified());
        nodePackageVO.deleted(source.getDeleted());
        nodePackageVO.favorite(source.getFavorite());
        nodePackageVO.versions(nodePackageVersionDOListToNodePackageVersionVOList(source.getVersions()));

        return nodePackageVO.build();
    }

    /**
     * Null in gives null out. Otherwise it returns a same-sized list in input order and fails on
     * the first element that is not a NodePackageVO.
     */
    @Override
    public List<NodePackageDO> toDO(List<?> sourceList) {
        if (sourceList == null) {
            return null;
        }

        List<NodePackageDO> list = new ArrayList<NodePackageDO>(sourceList.size());
        for (Object source : sourceList) {
            list.add(mapToDO(source));
        }

        return list;
    }

    /**
     * Same walk in the other direction: each element must be a NodePackageDO, or mapToVO throws
     * and no list is returned.
     */
    @Override
    public List<NodePackageVO> toVO(List<?> sourceList) {
        if (sourceList == null) {
            return null;
        }

        List<NodePackageVO> list = new ArrayList<NodePackageVO>(sourceList.size());
        for (Object source : sourceList) {
            list.add(mapToVO(source));
        }

        return list;
    }

    /**
     * Builds one version entity from a version VO and returns null for null, which lets the list
     * helper keep null entries in place.
     */
    protected NodePackageVersionDO nodePackageVersionVOToNodePackageVersionDO(NodePackageVersionVO nodePackageVersionVO) {
        if ( nodePackageVersionVO == null ) {
            return null;
        }

        NodePackageVersionDO.NodePackageVersionDOBuilder nodePackageVersionDO = NodePackageVersionDO.builder();

        nodePackageVersionDO.id( nodePackageVersionVO.getId() );
        nodePackageVersionDO.packageId( nodePackageVersionVO.getPackageId() );
        nodePackageVersionDO.buildId( nodePackageVersionVO.getBuildId() );
        nodePackageVersionDO.versionName( nodePackageVersionVO.getVersionName() );
        nodePackageVersionDO.debugPort( nodePackageVersionVO.getDebugPort() );
        // path is handed over as the same reference, unlike coverImages just below, which gets its
        // own list copy.
        nodePackageVersionDO.path( nodePackageVersionVO.getPath() );
        List<String> coverImages = nodePackageVersionVO.getCoverImages();
        if ( coverImages != null ) {
            nodePackageVersionDO.coverImages( new ArrayList<String>( coverImages ) );
        }
        nodePackageVersionDO.originId( nodePackageVersionVO.getOriginId() );
        nodePackageVersionDO.originOwnerName( nodePackageVersionVO.getOriginOwnerName() );
        nodePackageVersionDO.originOrganizationName( nodePackageVersionVO.getOriginOrganizationName() );
        nodePackageVersionDO.originGmtModified( nodePackageVersionVO.getOriginGmtModified() );
        nodePackageVersionDO.gmtCreate( nodePackageVersionVO.getGmtCreate() );
        nodePackageVersionDO.gmtModified( nodePackageVersionVO.getGmtModified() );
        nodePackageVersionDO.deleted( nodePackageVersionVO.getDeleted() );
        // syncStatus passes through with no conversion, unlike the String-to-enum step used
        // elsewhere for model versions.
        nodePackageVersionDO.syncStatus( nodePackageVersionVO.getSyncStatus() );

        return nodePackageVersionDO.build();
    }

    /**
     * Walks the list in order and maps each entry, null included, through the helper above, so an
     * input of [v1, null] yields [d1, null] with the same size.
     */
    protected List<NodePackageVersionDO> nodePackageVersionVOListToNodePackageVersionDOList(List<NodePackageVersionVO> nodePackageVersionVOList) {
        if ( nodePackageVersionVOList == null ) {
            return null;
        }

        List<NodePackageVersionDO> nodePackageVersionDOList = new ArrayList<NodePackageVersionDO>( nodePackageVersionVOList.size() );
        for ( NodePackageVersionVO nodePackageVersionVO : nodePackageVersionVOList ) {
            nodePackageVersionDOList.add( nodePackageVersionVOToNodePackageVersionDO( nodePackageVersionVO ) );
        }

        return nodePackageVersionDOList;
    }

    /**
     * Reverse of the VO-to-DO version helper: sets the same fields in the opposite direction, with
     * path again shared and coverImages copied.
     */
    protected NodePackageVersionVO nodePackageVersionDOToNodePackageVersionVO(NodePackageVersionDO nodePackageVersionDO) {
        if ( nodePackageVersionDO == null ) {
            return null;
        }

        NodePackageVersionVO.NodePackageVersionVOBuilder nodePackageVersionVO = NodePackageVersionVO.builder();

        nodePackageVersionVO.id( nodePackageVersionDO.getId() );
        nodePackageVersionVO.packageId( nodePackageVersionDO.getPackageId() );
        nodePackageVersionVO.buildId( nodePackageVersionDO.getBuildId() );
        nodePackageVersionVO.versionName( nodePackageVersionDO.getVersionName() );
        nodePackageVersionVO.debugPort( nodePackageVersionDO.getDebugPort() );
        nodePackageVersionVO.path( nodePackageVersionDO.getPath() );
        List<String> coverImages = nodePackageVersionDO.getCoverImages();
        if ( coverImages != null ) {
            nodePackageVersionVO.coverImages( new ArrayList<String>( coverImages ) );
        }
        nodePackageVersionVO.originId( nodePackageVersionDO.getOriginId() );
        nodePackageVersionVO.originOwnerName( nodePackageVersionDO.getOriginOwnerName() );
        nodePackageVersionVO.originOrganizationName( nodePackageVersionDO.getOriginOrganizationName() );
        nodePackageVersionVO.originGmtModified( nodePackageVersionDO.getOriginGmtModified() );
        nodePackageVersionVO.gmtCreate( nodePackageVersionDO.getGmtCreate() );
        nodePackageVersionVO.gmtModified( nodePackageVersionDO.getGmtModified() );
        nodePackageVersionVO.deleted( nodePackageVersionDO.getDeleted() );
        nodePackageVersionVO.syncStatus( nodePackageVersionDO.getSyncStatus() );

        return nodePackageVersionVO.build();
    }

    /**
     * Keeps order and size. A null list returns null rather than an empty list, and toVO then
     * stores that null as versions.
     */
    protected List<NodePackageVersionVO> nodePackageVersionDOListToNodePackageVersionVOList(List<NodePackageVersionDO> nodePackageVersionDOList) {
        if ( nodePackageVersionDOList == null ) {
            return null;
        }

        List<NodePackageVersionVO> nodePackageVersionVOList = new ArrayList<NodePackageVersionVO>( nodePackageVersionDOList.size() );
        for ( NodePackageVersionDO nodePackageVersionDO : nodePackageVersionDOList ) {
            nodePackageVersionVOList.add( nodePackageVersionDOToNodePackageVersionVO( nodePackageVersionDO ) );
        }

        return nodePackageVersionVOList;
    }
}
