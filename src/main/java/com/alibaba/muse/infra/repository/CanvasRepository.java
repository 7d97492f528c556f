/*
 * Data access for CanvasDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.CanvasDO;
import com.mybatisflex.core.service.IService;

public interface CanvasRepository extends IService<CanvasDO> {

}
