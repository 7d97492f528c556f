/*
 * Data access for PredictHistoryDO rows, using MyBatis-Flex IService's inherited CRUD methods.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.PredictHistoryDO;
import com.mybatisflex.core.service.IService;

public interface PredictHistoryRepository extends IService<PredictHistoryDO> {

}
