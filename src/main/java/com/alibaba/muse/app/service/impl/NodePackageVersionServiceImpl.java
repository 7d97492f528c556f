/*
 * Deletes one node package version together with its folder, env row and node rows, and builds a
 * version's detail view with its env and grouped nodes. Deleting a folder is limited to paths
 * strictly inside node_package under the local resource path. The database rows are removed in one
 * transaction after the folder is handled.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.NodePackageVersionService;
import com.alibaba.muse.common.helper.EnvHelper;
import com.alibaba.muse.common.helper.NodeHelper;
import com.alibaba.muse.common.helper.NodePackageVersionHelper;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.entity.table.EnvTableDef;
import com.alibaba.muse.common.persistence.entity.table.NodeTableDef;
import com.alibaba.muse.common.vo.EnvVO;
import com.alibaba.muse.common.vo.NodePackageVersionVO;
import com.alibaba.muse.common.vo.NodeVO;
import com.alibaba.muse.common.vo.node.NodeGroupVO;
import com.alibaba.muse.infra.repository.EnvRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.alibaba.muse.infra.util.NodeUtil;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;
import com.mybatisflex.core.row.Db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NodePackageVersionServiceImpl implements NodePackageVersionService {
    private static final Logger log = LoggerFactory.getLogger(NodePackageVersionServiceImpl.class);

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    @Autowired
    EnvRepository envRepository;

    @Autowired
    NodeRepository nodeRepository;

    @Autowired
    SpringConfigUtil springConfigUtil;

    /**
     * 删除子版本以及关联的环境和节点
     * @param id 子版本id
     * @return Boolean
     */
    @Override
    public Boolean removeById(Long id) {
        // An unknown id throws NoSuchElementException from orElseThrow before anything is deleted.
        NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getByIdOpt(
                id
        ).orElseThrow();
        Path packageBaseDir = Path.of(springConfigUtil.getLocalResourcePath(), "node_package").toAbsolutePath().normalize();
        // A version whose download failed has no path and no folder to delete.
        Path filePath = nodePackageVersionDO.getPath() == null ? packageBaseDir
                : Path.of(nodePackageVersionDO.getPath()).toAbsolutePath().normalize();
        File deleteDir = filePath.toFile();
        try {
            // Only a folder inside the node package folder is deleted; a path the client chose
            // elsewhere is left on disk.
            if (deleteDir.exists() && filePath.startsWith(packageBaseDir) && !filePath.equals(packageBaseDir)) {
                FileUtils.deleteDirectory(deleteDir);
            } else {
                log.info("delete directory not exist or outside the node package folder: " + deleteDir);
            }
        } catch (IOException e) {
            log.error("delete directory error", e);
            throw new RuntimeException(e);
        }
        // Rows are removed only after the folder is handled. A failed folder delete throws first,
        // so the rows stay.
        Db.tx(() -> {
            nodePackageVersionRepository.removeById(id);
            // 删除关联的环境和节点
            envRepository.remove(EnvTableDef.ENV.PACKAGE_VERSION_ID.eq(id));
            nodeRepository.remove(NodeTableDef.NODE.PACKAGE_VERSION_ID.eq(id));
            return true;
        });
        return true;
    }

    @Override
    public NodePackageVersionVO getInfo(Long id) {
        NodePackageVersionVO vo = NodePackageVersionHelper.INSTANCE.toVO(nodePackageVersionRepository.getByIdOpt(
                id
        ).orElseThrow());
        // The version must have an env row, or orElseThrow fails the whole lookup.
        EnvVO envVO = EnvHelper.INSTANCE.toVO(envRepository.getOneOpt(EnvTableDef.ENV.PACKAGE_VERSION_ID.eq(id)).orElseThrow());
        List<NodeVO> nodes = nodeRepository.list(NodeTableDef.NODE.PACKAGE_VERSION_ID.eq(id)).stream().map(NodeHelper.INSTANCE::toVO).toList();
        // The version's nodes are grouped by NodeUtil.groupNode before being attached to the
        // result.
        NodeGroupVO nodeGroupVO = NodeUtil.groupNode(nodes);
        vo.setEnvVO(envVO);
        vo.setNodeGroupVO(nodeGroupVO);
        return vo;
    }
}
