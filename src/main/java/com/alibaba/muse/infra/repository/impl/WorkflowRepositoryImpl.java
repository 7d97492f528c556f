/*
 * Spring service with MyBatis-Flex CRUD over workflow rows through WorkflowMapper. Every query is
 * inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.persistence.mapper.WorkflowMapper;
import com.alibaba.muse.infra.repository.WorkflowRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class WorkflowRepositoryImpl extends ServiceImpl<WorkflowMapper, WorkflowDO> implements WorkflowRepository {
}
