/*
 * Spring service with MyBatis-Flex CRUD over predict history rows through PredictHistoryMapper.
 * Every query is inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.PredictHistoryDO;
import com.alibaba.muse.common.persistence.mapper.PredictHistoryMapper;
import com.alibaba.muse.infra.repository.PredictHistoryRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class PredictHistoryRepositoryImpl extends ServiceImpl<PredictHistoryMapper, PredictHistoryDO> implements PredictHistoryRepository {
}
