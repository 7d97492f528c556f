package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.mybatisflex.core.service.IService;

/**
 * Adds setting and clearing a node's favorite flag by ID to the generic IService CRUD.
 */
public interface NodeRepository extends IService<NodeDO> {

    /**
     * 收藏节点
     *
     * @param nodeId 节点ID
     */
    boolean favorite(Long nodeId);

    /**
     * 取消收藏节点
     *
     * @param nodeId 节点ID
     */
    boolean unfavorite(Long nodeId);

}
