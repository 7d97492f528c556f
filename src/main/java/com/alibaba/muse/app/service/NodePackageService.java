package com.alibaba.muse.app.service;

import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.vo.NodePackageVO;
import com.alibaba.muse.common.vo.nodepackage.NodePackageAddVO;
import com.alibaba.muse.common.vo.nodepackage.NodePackageEditVO;

import java.util.List;

/**
 * <p>
 * 节点包 服务类
 * </p>
 *
 */
public interface NodePackageService {
    /**
     * 根据id获取 node package & 其所有版本 信息
     */
    NodePackageVO getWithVersionById(Long id);

    /**
     * 根据workspace获取 node package & 其所有版本 信息
     */
    List<NodePackageVO> listWithVersion();

    /**
     * 移除某个 node package 以及其下所有版本
     */
    Boolean removeById(Long id);

    /**
     * 添加一个 node package & 一个版本
     */
    NodePackageVO add(NodePackageAddVO addVO);

    /**
     * 修改信息
     */
    NodePackageVO edit(NodePackageEditVO editVO);

    /**
     * 复制
     */
    NodePackageVO copy(Long id);

    /**
     * 更新节点包基础信息 & 版本
     */
    void updateFromZip(String zipPath, String uname, NodePackageVersionDO nodePackageVersionDO);

    /**
     * Marks the node package as a favorite. Unlike removeById, it returns a primitive boolean.
     */
    boolean favorite(Long nodePackageId);

    /**
     * Undoes favorite for the same node package id.
     */
    boolean unfavorite(Long nodePackageId);
}
