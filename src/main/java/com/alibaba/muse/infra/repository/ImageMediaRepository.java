/*
 * Data access for ImageMediaDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.mybatisflex.core.service.IService;

public interface ImageMediaRepository extends IService<ImageMediaDO> {

}
