/*
 * Spring service with MyBatis-Flex CRUD over env rows through EnvMapper. Every query is inherited
 * from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.alibaba.muse.common.persistence.mapper.EnvMapper;
import com.alibaba.muse.infra.repository.EnvRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class EnvRepositoryImpl extends ServiceImpl<EnvMapper, EnvDO> implements EnvRepository {
}
