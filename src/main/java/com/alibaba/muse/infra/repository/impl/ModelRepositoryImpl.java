/*
 * Spring service with MyBatis-Flex CRUD over model rows through ModelMapper. Every query is
 * inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.mapper.ModelMapper;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class ModelRepositoryImpl extends ServiceImpl<ModelMapper, ModelDO> implements ModelRepository {
}
