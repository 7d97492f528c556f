/*
 * Supplies node data for the canvas in two ways: it fills package details onto a single node, and
 * it builds the side-panel listing. fillNodeVO resolves a node's package version by id, then that
 * version's package. canvasPanel loads every package with its versions, keeps only the highest
 * COMPLETE version, loads that version's nodes and fills each one. Both paths end in fill, which
 * copies the package id, version name and origin ids onto the NodeVO.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.NodeService;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.helper.NodeHelper;
import com.alibaba.muse.common.helper.NodePackageHelper;
import com.alibaba.muse.common.helper.NodePackageVersionHelper;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.entity.table.NodeTableDef;
import com.alibaba.muse.common.vo.NodePackageVO;
import com.alibaba.muse.common.vo.NodePackageVersionVO;
import com.alibaba.muse.common.vo.NodeVO;
import com.alibaba.muse.common.vo.node.CanvasPanelVO;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.alibaba.muse.infra.util.NodeUtil;
import com.alibaba.muse.infra.util.PackageVersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 节点服务
 **/
@Service
public class NodeServiceImpl implements NodeService {

    /**
     * Mapper from NodeDO to NodeVO, taken from its static INSTANCE rather than injected by Spring.
     */
    NodeHelper nodeHelper = NodeHelper.INSTANCE;

    @Autowired
    NodeRepository nodeRepository;

    @Autowired
    NodePackageRepository nodePackageRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    /**
     * 按节点所属的节点包版本补全画布节点需要的包信息
     * @param nodeVO NodeVO
     */
    @Override
    public void fillNodeVO(NodeVO nodeVO) {
        // A node with no package version is returned untouched, with no repository call.
        if (null == nodeVO.getPackageVersionId()) {
            return;
        }
        NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getById(nodeVO.getPackageVersionId());
        // A version id that no longer resolves is also a silent no-op, so the node keeps whatever
        // package fields it already had.
        if (null == nodePackageVersionDO) {
            return;
        }
        // The package lookup may return null; fill accepts that and then simply leaves
        // originPackageId unset.
        fill(nodeVO, nodePackageRepository.getById(nodePackageVersionDO.getPackageId()), nodePackageVersionDO);
    }

    /**
     * 画布侧边可供选择的节点: 每个节点包取最新的已完成版本, 节点按分组归类, 收藏的节点单独列出
     * @return CanvasPanelVO
     */
    @Override
    public CanvasPanelVO canvasPanel() {
        List<NodeVO> favoriteNodes = new ArrayList<>();
        List<NodePackageVO> nodePackages = new ArrayList<>();
        nodePackageRepository.getMapper().selectAllWithRelations().forEach(nodePackageDO -> {
            // Packages whose version relation is null are left out of the panel entirely.
            if (null == nodePackageDO.getVersions()) {
                return;
            }
            // 最新的已完成版本
            NodePackageVersionDO newestVersion = nodePackageDO.getVersions().stream()
                    .filter(version -> SyncStatus.COMPLETE == version.getSyncStatus())
                    .max((v1, v2) -> PackageVersionUtil.compareVersion(v1.getVersionName(), v2.getVersionName()))
                    .orElse(null);
            // Only versions with SyncStatus COMPLETE are considered, ranked by
            // PackageVersionUtil.compareVersion on their names; a package with no completed
            // version is skipped just like one with no versions.
            if (null == newestVersion) {
                return;
            }
            // Only nodes of the chosen version are listed, so nodes of older versions of the same
            // package never reach the panel.
            List<NodeVO> nodes = nodeHelper.toVO(nodeRepository.list(
                    NodeTableDef.NODE.PACKAGE_VERSION_ID.eq(newestVersion.getId())));
            nodes.forEach(nodeVO -> fill(nodeVO, nodePackageDO, newestVersion));
            // favorite is stored as 0/1 and only an Integer equal to 1 counts, so null or 0 is not
            // a favorite. A favorite node stays in its package group as well, so it appears twice
            // in the response.
            nodes.stream().filter(nodeVO -> Objects.equals(1, nodeVO.getFavorite())).forEach(favoriteNodes::add);

            NodePackageVersionVO versionVO = NodePackageVersionHelper.INSTANCE.toVO(newestVersion);
            // Nodes are grouped for display by NodeUtil.groupNode and hung on the single version
            // VO.
            versionVO.setNodeGroupVO(NodeUtil.groupNode(nodes));
            // Versions are cleared on the loaded DO before conversion so the package VO does not
            // carry the full version list; the chosen version is then set back as its only entry.
            nodePackageDO.setVersions(null);
            NodePackageVO nodePackageVO = NodePackageHelper.INSTANCE.toVO(nodePackageDO);
            nodePackageVO.setVersions(List.of(versionVO));
            nodePackages.add(nodePackageVO);
        });
        return CanvasPanelVO.builder().favoriteNodes(favoriteNodes).nodePackages(nodePackages).build();
    }

    /**
     * Copies package identity from the version row; nodePackageDO may be null, in which case only
     * the version-derived fields are written.
     */
    private static void fill(NodeVO nodeVO, NodePackageDO nodePackageDO, NodePackageVersionDO nodePackageVersionDO) {
        nodeVO.setPackageId(nodePackageVersionDO.getPackageId());
        nodeVO.setPackageVersion(nodePackageVersionDO.getVersionName());
        nodeVO.setOriginPackageVersionId(nodePackageVersionDO.getOriginId());
        if (null != nodePackageDO) {
            nodeVO.setOriginPackageId(nodePackageDO.getOriginId());
        }
    }
}
