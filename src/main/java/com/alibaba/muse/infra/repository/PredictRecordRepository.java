/*
 * Data access for PredictRecordDO rows through MyBatis-Flex IService, plus one query for running
 * records that have passed their timeout.
 */
package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.mybatisflex.core.service.IService;

import java.util.List;

public interface PredictRecordRepository extends IService<PredictRecordDO> {

    /**
     * 超时的推理处理中的记录
     */
    List<PredictRecordDO> listTimeoutRunningRecords();

}
