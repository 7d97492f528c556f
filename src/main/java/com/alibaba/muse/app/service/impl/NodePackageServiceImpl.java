/*
 * Manages node packages and their versions: creating them from zip paths, editing, copying,
 * deleting, listing and marking favorites. add and edit first write the package row and its
 * version rows inside a transaction, with each version marked ACTIVE. After that transaction they
 * call updateFromZip for each version. updateFromZip unpacks the archive into
 * node_package/<uname>/<versionName> under the local resource path, writes the env and node rows,
 * and the caller then marks the version COMPLETE. Version order comes from the version's position
 * in the request, starting at 1, and getWithVersionById sorts by it when reading. Removing a
 * single version is delegated to NodePackageVersionService, which also deletes that version's
 * folder, env row and node rows.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.muse.app.service.NodePackageService;
import com.alibaba.muse.app.service.NodePackageVersionService;
import com.alibaba.muse.common.basic.NodeBuildSchema;
import com.alibaba.muse.common.basic.PackageBuildSchema;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.helper.NodeHelper;
import com.alibaba.muse.common.helper.NodePackageHelper;
import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.entity.table.EnvTableDef;
import com.alibaba.muse.common.persistence.entity.table.NodePackageTableDef;
import com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef;
import com.alibaba.muse.common.persistence.entity.table.NodeTableDef;
import com.alibaba.muse.common.vo.NodePackageVO;
import com.alibaba.muse.common.vo.nodepackage.NodePackageAddVO;
import com.alibaba.muse.common.vo.nodepackage.NodePackageEditVO;
import com.alibaba.muse.infra.repository.EnvRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.alibaba.muse.infra.util.PackageVersionUtil;
import com.alibaba.muse.infra.util.ZipUtil;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;
import com.mybatisflex.core.logicdelete.LogicDeleteManager;
import com.mybatisflex.core.row.Db;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NodePackageServiceImpl implements NodePackageService {
    private static final Logger log = LoggerFactory.getLogger(NodePackageServiceImpl.class);

    /**
     * Mapper used by updateFromZip to turn each node_schema.json entry into a NodeDO.
     */
    NodeHelper nodeHelper = NodeHelper.INSTANCE;

    @Autowired
    NodeRepository nodeRepository;

    @Autowired
    NodePackageRepository nodePackageRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    @Autowired
    EnvRepository envRepository;

    @Autowired
    NodePackageVersionService nodePackageVersionService;

    @Autowired
    SpringConfigUtil springConfigUtil;

    /**
     * 通过id查节点包详细信息
     * @param id id
     * @return NodePackageVO
     */
    @Override
    public NodePackageVO getWithVersionById(Long id) {
        // Loads the package together with its versions relation. When the id is unknown this is
        // null, so the sort is skipped and null is passed to toVO.
        NodePackageDO nodePackageDO = nodePackageRepository.getMapper().selectOneWithRelationsById(id);
        // 版本排序
        if (null != nodePackageDO && null != nodePackageDO.getVersions()) {
            // Sorts the versions in place by the order assigned in add or edit. For example,
            // orders 2, 1, 3 come back as 1, 2, 3.
            nodePackageDO.getVersions().sort(
                    Comparator.comparing(NodePackageVersionDO::getVersionOrder));
        }
        return NodePackageHelper.INSTANCE.toVO(nodePackageDO);
    }

    /**
     * 列出所有工作流以及子版本
     * @return List<NodePackageVO>
     */
    @Override
    public List<NodePackageVO> listWithVersion() {
        // Unlike getWithVersionById, no sort is applied here, so versions keep whatever order the
        // relation query returns.
        return NodePackageHelper.INSTANCE.toVO(nodePackageRepository.getMapper().selectAllWithRelations());
    }

    /**
     * 删除工作流以及所有子版本
     * @param id 工作流id
     * @return Boolean
     */
    @Override
    public Boolean removeById(Long id) {
        // Each version goes through the version service, so its folder, env row and node rows are
        // removed before the package row. This is not one transaction: if a later version fails,
        // the earlier ones stay removed.
        List<NodePackageVersionDO> nodePackageVersionDOList = nodePackageVersionRepository.list(
                NodePackageVersionTableDef.NODE_PACKAGE_VERSION.PACKAGE_ID.eq(id));
        nodePackageVersionDOList.forEach(nodePackageVersionDO ->
                nodePackageVersionService.removeById(nodePackageVersionDO.getId()));
        return nodePackageRepository.removeById(id);
    }

    /**
     * 从zip添加新工作流
     * @param nodePackageAddVO NodePackageAddVO
     * @return NodePackageVO
     */
    @Override
    public NodePackageVO add(NodePackageAddVO nodePackageAddVO) {
        // The whole request is checked before any write. An empty version list or any version with
        // a null path throws before a row is saved.
        if (null == nodePackageAddVO.getVersions() || nodePackageAddVO.getVersions().isEmpty()) {
            throw new RuntimeException("工作流版本不能为空");
        }
        NodePackageDO nodePackageDO = new NodePackageDO();
        nodePackageDO.setName(nodePackageAddVO.getName());
        nodePackageDO.setUname(nodePackageAddVO.getUname());
        nodePackageDO.setDescription(nodePackageAddVO.getDescription());
        List<NodePackageVersionDO> versions = new ArrayList<>();
        nodePackageAddVO.getVersions().forEach(version -> {
            if (null == version.getPath()) {
                throw new RuntimeException("工作流版本zipPath不能为空");
            }
            NodePackageVersionDO nodePackageVersionDO = new NodePackageVersionDO();
            PackageVersionUtil.checkNodePkgVersionName(version.getVersionName());
            nodePackageVersionDO.setVersionName(version.getVersionName());
            nodePackageVersionDO.setPath(version.getPath());
            nodePackageVersionDO.setDescription(version.getDescription());
            nodePackageVersionDO.setCoverImages(version.getCoverImages());
            // ACTIVE means the row is saved but its archive is not yet unpacked. The loop after
            // the transaction switches it to COMPLETE.
            nodePackageVersionDO.setSyncStatus(SyncStatus.ACTIVE);
            // 注入版本顺序
            nodePackageVersionDO.setVersionOrder(versions.size() + 1L);
            nodePackageVersionDO.setDebugPort(version.getDebugPort());
            versions.add(nodePackageVersionDO);
        });
        // The package is saved first so that its generated id can fill each version's packageId.
        // The transaction covers only the rows, not the unpacking that follows.
        Db.tx(() -> {
            // 落数据库
            nodePackageRepository.save(nodePackageDO);
            versions.forEach(nodePackageVersionDO -> {
                nodePackageVersionDO.setPackageId(nodePackageDO.getId());
                nodePackageVersionRepository.save(nodePackageVersionDO);
            });
            return true;
        });
        // Unpacking runs after commit, one version at a time. If the second version fails, the
        // first is already COMPLETE and the rest stay ACTIVE. updateFromZip also replaces the
        // version's path with the unpacked folder, so that folder path is what gets stored here.
        versions.forEach(version -> {
            updateFromZip(version.getPath(), nodePackageDO.getUname(), version);
            version.setSyncStatus(SyncStatus.COMPLETE);
            nodePackageVersionRepository.updateById(version);
        });
        // Reloads from the database so the returned versions carry their ids and are sorted by
        // order.
        return getWithVersionById(nodePackageDO.getId());
    }

    /**
     * 编辑工作流
     * @param nodePackageEditVO NodePackageEditVO
     * @return NodePackageVO
     */
    @Override
    public NodePackageVO edit(NodePackageEditVO nodePackageEditVO) {
        if (null == nodePackageEditVO.getVersions() || nodePackageEditVO.getVersions().isEmpty()) {
            throw new RuntimeException("节点包版本不能为空");
        }
        // 查找节点包
        NodePackageDO nodePackageDO = nodePackageRepository.getMapper().selectOneWithRelationsById(nodePackageEditVO.getId());
        // The package is loaded with its current versions, and the deletion step in the
        // transaction relies on that list.
        if (null == nodePackageDO) {
            throw new RuntimeException("节点包不存在");
        }
        // uname is left unchanged on edit, so the package folder name and the names stored on its
        // nodes stay valid.
        nodePackageDO.setName(nodePackageEditVO.getName());
        nodePackageDO.setDescription(nodePackageEditVO.getDescription());
        List<NodePackageVersionDO> versions = new ArrayList<>();
        nodePackageEditVO.getVersions().forEach(version -> {
            if (null == version.getPath()) {
                throw new RuntimeException("工作流版本zipPath不能为空");
            }
            // A version with an id updates its existing row; a version without an id becomes a new
            // row for this package.
            if (null != version.getId()) {
                // update
                NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getById(version.getId());
                PackageVersionUtil.checkNodePkgVersionName(version.getVersionName());
                nodePackageVersionDO.setVersionName(version.getVersionName());
                nodePackageVersionDO.setDescription(version.getDescription());
                nodePackageVersionDO.setCoverImages(version.getCoverImages());
                // 如果更新了zip包
                if (!nodePackageVersionDO.getPath().equals(version.getPath())) {
                    // Both paths are normalized so that ".." segments cannot slip past the prefix
                    // check below.
                    Path originalPath = Path.of(nodePackageVersionDO.getPath()).toAbsolutePath().normalize();
                    Path packageBaseDir = Path.of(springConfigUtil.getLocalResourcePath(), "node_package").toAbsolutePath().normalize();
                    try {
                        log.info("start delete old node pkg version: " + originalPath);
                        // 删除原包
                        // Only a folder inside the node package folder is deleted; a path the client
                        // chose elsewhere is left on disk.
                        if (originalPath.startsWith(packageBaseDir) && !originalPath.equals(packageBaseDir)) {
                            // The old folder is deleted right away, before the transaction, so a
                            // later failure in this edit leaves it gone.
                            FileUtils.deleteDirectory(originalPath.toFile());
                        }
                    } catch (IOException e) {
                        throw new RuntimeException("error in delete old node package", e);
                    }
                    // Reset to ACTIVE because the new archive is only unpacked after the
                    // transaction.
                    nodePackageVersionDO.setSyncStatus(SyncStatus.ACTIVE);
                    // The env and node rows of the replaced package are removed with it.
                    LogicDeleteManager.execWithoutLogicDelete(() -> {
                        // The rows are matched by the version id, and logical delete is switched
                        // off, so they are physically removed. updateFromZip then inserts fresh
                        // env and node rows for the new archive.
                        envRepository.remove(EnvTableDef.ENV.PACKAGE_VERSION_ID.eq(version.getId()));
                        nodeRepository.remove(NodeTableDef.NODE.PACKAGE_VERSION_ID.eq(version.getId()));
                    });
                }
                nodePackageVersionDO.setPath(version.getPath());
                // Order is renumbered from the position in the request on every edit, so
                // reordering the request reorders the versions.
                nodePackageVersionDO.setVersionOrder(versions.size() + 1L);
                nodePackageVersionDO.setDebugPort(version.getDebugPort());
                versions.add(nodePackageVersionDO);
            } else {
                // insert
                NodePackageVersionDO nodePackageVersionDO = new NodePackageVersionDO();
                // New rows get packageId right away, because the package already exists.
                nodePackageVersionDO.setPackageId(nodePackageDO.getId());
                PackageVersionUtil.checkNodePkgVersionName(version.getVersionName());
                nodePackageVersionDO.setVersionName(version.getVersionName());
                nodePackageVersionDO.setDescription(version.getDescription());
                nodePackageVersionDO.setCoverImages(version.getCoverImages());
                nodePackageVersionDO.setPath(version.getPath());
                nodePackageVersionDO.setSyncStatus(SyncStatus.ACTIVE);
                nodePackageVersionDO.setVersionOrder(versions.size() + 1L);
                nodePackageVersionDO.setDebugPort(version.getDebugPort());
                versions.add(nodePackageVersionDO);
            }
        });
        // The package row and all version rows are written in one transaction. Versions dropped
        // from the request are then removed.
        Db.tx(() -> {
            // 更新数据库
            nodePackageRepository.updateById(nodePackageDO);
            // 逐条保存: SQLite 批量插入不回填新版本的 id, 下面解压时要用
            versions.forEach(nodePackageVersionRepository::saveOrUpdate);
            // 同步删掉被删除的版本
            List<Long> existIds = nodePackageEditVO.getVersions().stream().map(NodePackageEditVO.PkgVersionEditVO::getId).toList();
            // Every version loaded earlier whose id is missing from the request is removed through
            // the version service, together with its folder, env row and node rows. New versions
            // add a null to existIds, and that null matches no stored id.
            nodePackageDO.getVersions().forEach(nodePackageVersionDO -> {
                if (!existIds.contains(nodePackageVersionDO.getId())) {
                    nodePackageVersionService.removeById(nodePackageVersionDO.getId());
                }
            });
            return true;
        });
        versions.forEach(version -> {
            // 跳过更新"已完成"的包
            if (version.getPath().endsWith(".nodebin")) {
                updateFromZip(version.getPath(), nodePackageDO.getUname(), version);
                version.setSyncStatus(SyncStatus.COMPLETE);
                nodePackageVersionRepository.updateById(version);
            }
        });
        // Reloaded so the result shows the final, sorted version list.
        return getWithVersionById(nodePackageEditVO.getId());
    }

    /**
     * 复制工作节点
     * @param id 原工作流id
     * @return NodePackageVO
     */
    @Override
    public NodePackageVO copy(Long id) {
        NodePackageDO nodePackageDO = nodePackageRepository.getMapper().selectOneWithRelationsById(id);
        if (null == nodePackageDO) {
            throw new RuntimeException("节点包不存在");
        }

        // Both the source and the copy folder are named by uname directly under node_package.
        Path packageBaseDir = Path.of(springConfigUtil.getLocalResourcePath(), "node_package");
        Path originPath = Path.of(springConfigUtil.getLocalResourcePath(),
                "node_package", nodePackageDO.getUname());
        // Rejects a uname that points at the base folder itself or, after normalizing, outside it,
        // for example "..".
        checkInsideBaseDir(packageBaseDir, originPath);
        // Clearing ids makes save insert new rows. The versions keep their old ids until the loop
        // below, which still needs them to find the env and node rows.
        nodePackageDO.setId(null);
        nodePackageDO.setName(nodePackageDO.getName() + "_copy");
        // The folder name follows uname, so "demo" is copied to the folder "demo_copy".
        nodePackageDO.setUname(nodePackageDO.getUname() + "_copy");
        nodePackageDO.setOriginId(null);
        nodePackageDO.setOriginOwnerName(null);
        nodePackageDO.setOriginGmtModified(null);

        // 复制存储路径
        Path copyPath = Path.of(springConfigUtil.getLocalResourcePath(),
                "node_package", nodePackageDO.getUname());
        checkInsideBaseDir(packageBaseDir, copyPath);
        try {
            // The whole package folder, with every version subfolder, is copied before any row is
            // written. If the transaction then fails, the copied folder stays on disk.
            FileUtils.copyDirectory(originPath.toFile(), copyPath.toFile());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        Db.tx(() -> {
            // 落数据库
            nodePackageRepository.save(nodePackageDO);
            nodePackageDO.getVersions().forEach(nodePackageVersionDO -> {
                // The env and nodes are looked up while the version still has its original id,
                // because both are keyed by it.
                EnvDO envDO = envRepository.getOne(
                        EnvTableDef.ENV.PACKAGE_VERSION_ID.eq(nodePackageVersionDO.getId()));
                List<NodeDO> nodes = nodeRepository.list(
                        NodeTableDef.NODE.PACKAGE_VERSION_ID.eq(nodePackageVersionDO.getId()));

                nodePackageVersionDO.setId(null);
                nodePackageVersionDO.setOriginId(null);
                nodePackageVersionDO.setOriginOwnerName(null);
                nodePackageVersionDO.setOriginGmtModified(null);
                nodePackageVersionDO.setPackageId(nodePackageDO.getId());
                // The path is rebuilt as copyFolder/versionName, the same layout updateFromZip
                // uses when unpacking.
                nodePackageVersionDO.setPath(copyPath.resolve(nodePackageVersionDO.getVersionName()).toString());
                nodePackageVersionRepository.save(nodePackageVersionDO);
                // A version without an env row, e.g. after a failed sync, is copied without one.
                if (envDO != null) {
                    envDO.setId(null);
                    envDO.setName(envDO.getName() + "_copy");
                    envDO.setPackageVersionId(nodePackageVersionDO.getId());
                    // The env path points at the copied site-packages folder, as updateFromZip
                    // does for fresh unpacks.
                    envDO.setPath(copyPath.resolve(nodePackageVersionDO.getVersionName()).resolve("site-packages").toString());
                    envRepository.save(envDO);
                }
                nodes.forEach(nodeDO -> {
                    nodeDO.setId(null);
                    nodeDO.setPackageVersionId(nodePackageVersionDO.getId());
                    // Copied nodes are re-attached to the new version and carry the new uname as
                    // their package name.
                    nodeDO.setPackageName(nodePackageDO.getUname());
                    nodeDO.setPackageVersionName(nodePackageVersionDO.getVersionName());
                    nodeRepository.save(nodeDO);
                });
            });

            return true;
        });
        // Returned by the new id assigned when the copied package was saved.
        return getWithVersionById(nodePackageDO.getId());
    }

    /**
     * 根据特定工作流包更新/创建数据库信息
     * @param zipPath zip包地址
     * @param uname 工作流标识
     */
    @Override
    public void updateFromZip(String zipPath, String uname, NodePackageVersionDO nodePackageVersionDO) {
        // Precondition: the archive must already exist at zipPath. The caller's row stays as it
        // was if it does not.
        if (!Files.exists(Path.of(zipPath))) {
            throw new RuntimeException(zipPath + "zipPath不存在");
        }
        PackageBuildSchema packageBuildSchema;
        Path destPath;
        try {
            // The package schema is read straight from the archive before anything is extracted.
            // It supplies the build id and the env fields set below.
            packageBuildSchema = JSON.parseObject(
                    ZipUtil.extractFromZip(zipPath, "package_schema.json"),
                    PackageBuildSchema.class
            );
            // 目标解压到目录
            destPath = Path.of(springConfigUtil.getLocalResourcePath(),
                    "node_package", uname, nodePackageVersionDO.getVersionName());
            // Rejects a uname or versionName that would resolve outside node_package or onto the
            // base folder itself.
            checkInsideBaseDir(Path.of(springConfigUtil.getLocalResourcePath(), "node_package"), destPath);
            // Any earlier unpack of this version is wiped first, so files from a previous archive
            // cannot remain mixed in.
            if (Files.exists(destPath)) {
                FileUtils.deleteDirectory(destPath.toFile());
            }
            String buildId = packageBuildSchema.getPackageBuildId();
            // A build id that is already stored is only logged; the unpack goes ahead.
            nodePackageVersionRepository.getOneOpt(
                            NodePackageVersionTableDef.NODE_PACKAGE_VERSION.BUILD_ID.eq(buildId))
                    .ifPresent(packageVersionDO -> log.info(buildId + "buildId已存在"));
            log.info("unzip pkg {}:{} to destPath: {}", uname, nodePackageVersionDO.getVersionName(), destPath);
            ZipUtil.unzip(zipPath, destPath.toString());
            log.info("unzip success, prepare to build database info");
        } catch (Exception e) {
            // Wraps any failure, including checked IO and parse errors. The version row is not
            // updated in that case.
            throw new RuntimeException(e);
        }

        EnvDO envDO = new EnvDO();
        List<NodeDO> nodeDOList = new ArrayList<>();
        // If node_schema.json is missing, no nodes are created, but the version and env rows are
        // still written.
        if (Files.notExists(destPath.resolve("node_schema.json"))) {
            log.info("node_schema.json不存在");
        } else {
            List<NodeBuildSchema> nodeBuildSchemaList;
            try {
                // Parsed from the extracted folder, not from the archive.
                nodeBuildSchemaList = JSON.parseArray(
                        destPath.resolve("node_schema.json").toFile().toURL()).toJavaList(NodeBuildSchema.class);
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
            nodeBuildSchemaList.forEach(nodeBuildSchema -> {
                NodeDO nodeDO = nodeHelper.toDO(nodeBuildSchema);
                nodeDOList.add(nodeDO);
            });
        }

        // 节点包版本路径已确定
        nodePackageVersionDO.setBuildId(packageBuildSchema.getPackageBuildId());
        // The version path is replaced by the unpacked folder. This is why edit's ".nodebin" check
        // skips versions that are already unpacked.
        nodePackageVersionDO.setPath(destPath.toString());

        // 刷新环境信息
        envDO.setName(uname);
        envDO.setVersion(nodePackageVersionDO.getVersionName());
        envDO.setPath(destPath.resolve("site-packages").toString());
        envDO.setDescription(packageBuildSchema.getPackageDescription());
        envDO.setBuildId(packageBuildSchema.getPackageBuildId());
        envDO.setAuthor(packageBuildSchema.getMaintainer());
        envDO.setCoverImage(packageBuildSchema.getCoverImage());
        envDO.setPythonVersion(packageBuildSchema.getPackagePythonVersion());
        envDO.setFrom(packageBuildSchema.getBaseEnvName());
        envDO.setRequirements(packageBuildSchema.getPackageEnvRequirements());
        envDO.setInstalledPackages(packageBuildSchema.getPackageEnvInstalledPackages());
        // 更新版本信息
        nodePackageVersionRepository.updateById(nodePackageVersionDO);

        // 落环境依赖
        envDO.setPackageVersionId(nodePackageVersionDO.getId());
        // A new env row is saved on every call. Edit removes the old rows first when the archive
        // changes, and in add a new version has none yet.
        envRepository.save(envDO);

        // 落节点信息
        nodeDOList.forEach(nodeDO -> {
            nodeDO.setPackageVersionId(nodePackageVersionDO.getId());
            nodeDO.setPackageName(uname);
            nodeDO.setPackageVersionName(nodePackageVersionDO.getVersionName());
            // The node inherits the favorite flag already stored for its node type.
            nodeDO.setFavorite(getNodeTypeFavorite(nodeDO.getType()));
            nodeRepository.save(nodeDO);
        });
        log.info("createFromLocalZip success");
    }

    @Override
    public boolean favorite(Long id) {
        // Sets the flag to 1 for this package id and returns the result of the update call.
        return nodePackageRepository.updateChain()
                .set(NodePackageTableDef.NODE_PACKAGE.FAVORITE, 1)
                .where(NodePackageTableDef.NODE_PACKAGE.ID.eq(id)).update();
    }

    @Override
    public boolean unfavorite(Long id) {
        // Same as favorite but sets the flag to 0.
        return nodePackageRepository.updateChain()
                .set(NodePackageTableDef.NODE_PACKAGE.FAVORITE, 0)
                .where(NodePackageTableDef.NODE_PACKAGE.ID.eq(id)).update();
    }

    /**
     * Both paths are made absolute and normalized before comparing. With base /r/node_package, the
     * target /r/node_package/../x becomes /r/x and throws, and so does the base folder itself.
     * Only strict descendants of the base pass.
     */
    private static void checkInsideBaseDir(Path baseDir, Path target) {
        Path normalizedBase = baseDir.toAbsolutePath().normalize();
        Path normalizedTarget = target.toAbsolutePath().normalize();
        if (normalizedTarget.equals(normalizedBase) || !normalizedTarget.startsWith(normalizedBase)) {
            throw new RuntimeException("invalid node package path: " + target);
        }
    }

    /**
     * Returns 0 for a blank type or when no stored node has that type; otherwise returns that
     * node's favorite value. Called while saving nodes, so it sees only nodes already stored,
     * including ones saved earlier in the same loop.
     */
    private Integer getNodeTypeFavorite(String type) {
        if (Strings.isBlank(type)) {
            return 0;
        }

        NodeDO nodeDO = nodeRepository.getOne(NodeTableDef.NODE.TYPE.eq(type));
        if (null == nodeDO) {
            return 0;
        }

        return nodeDO.getFavorite();
    }
}
