/*
 * Spring service with MyBatis-Flex CRUD over image media rows through ImgLibMapper. Every query is
 * inherited from ServiceImpl.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.persistence.mapper.ImgLibMapper;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class ImageMediaRepositoryImpl extends ServiceImpl<ImgLibMapper, ImageMediaDO> implements ImageMediaRepository {
}
