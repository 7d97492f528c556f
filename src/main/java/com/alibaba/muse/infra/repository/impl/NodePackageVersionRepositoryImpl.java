/*
 * Spring service with MyBatis-Flex CRUD over node package version rows through
 * NodePackageVersionMapper. Every query is inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.mapper.NodePackageVersionMapper;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class NodePackageVersionRepositoryImpl extends ServiceImpl<NodePackageVersionMapper, NodePackageVersionDO> implements NodePackageVersionRepository {
}
