/*
 * Spring service with MyBatis-Flex CRUD over model version rows through ModelVersionMapper. Every
 * query is inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.mapper.ModelVersionMapper;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class ModelVersionRepositoryImpl extends ServiceImpl<ModelVersionMapper, ModelVersionDO> implements ModelVersionRepository {
}
