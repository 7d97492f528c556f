/*
 * Spring service with MyBatis-Flex CRUD over node package rows through NodePackageMapper. Every
 * query is inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.mapper.NodePackageMapper;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class NodePackageRepositoryImpl extends ServiceImpl<NodePackageMapper, NodePackageDO> implements NodePackageRepository {
}
