/*
 * Favoriting and unfavoriting each run one UPDATE of the favorite column keyed by node id. All
 * other access is inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.persistence.mapper.NodeMapper;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

import static com.alibaba.muse.common.persistence.entity.table.NodeTableDef.NODE;

/**
 * Node CRUD plus the favorite flag (1 or 0) of one node.
 */
@Service
public class NodeRepositoryImpl extends ServiceImpl<NodeMapper, NodeDO> implements NodeRepository {

    @Override
    public boolean favorite(Long nodeId) {
        // Returns true when the update changed a row, and false for an id with no row.
        return updateChain().set(NODE.FAVORITE, 1).where(NODE.ID.eq(nodeId)).update();
    }

    @Override
    public boolean unfavorite(Long nodeId) {
        // Same single-row update as favorite, writing 0 instead of 1.
        return updateChain().set(NODE.FAVORITE, 0).where(NODE.ID.eq(nodeId)).update();
    }
}
