/*
 * Spring service with MyBatis-Flex CRUD over canvas rows through CanvasMapper. Every query is
 * inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.CanvasDO;
import com.alibaba.muse.common.persistence.mapper.CanvasMapper;
import com.alibaba.muse.infra.repository.CanvasRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class CanvasRepositoryImpl extends ServiceImpl<CanvasMapper, CanvasDO> implements CanvasRepository {
}
