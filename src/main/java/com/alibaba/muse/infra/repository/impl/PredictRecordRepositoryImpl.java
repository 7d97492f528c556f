/*
 * Borrows the running statuses and the cut-off time from PredictTaskRepositoryImpl, so records and
 * tasks time out under the same rule.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.mapper.PredictRecordMapper;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

import static com.alibaba.muse.common.persistence.entity.table.PredictRecordTableDef.PREDICT_RECORD;
import static com.alibaba.muse.infra.repository.impl.PredictTaskRepositoryImpl.RUNNING_STATUS;
import static com.alibaba.muse.infra.repository.impl.PredictTaskRepositoryImpl.timeoutBefore;

/**
 * Predict record CRUD plus the records still running past the timeout.
 */
@Service
public class PredictRecordRepositoryImpl extends ServiceImpl<PredictRecordMapper, PredictRecordDO> implements PredictRecordRepository {

    @Override
    public List<PredictRecordDO> listTimeoutRunningRecords() {
        // Matches QUEUEING, PENDING or PROCESSING with gmt_create before now minus two hours,
        // compared as text. At 14:30:00 the limit is 12:30:00 the same day, so a record from 12:29
        // matches and one from 12:31 does not. PAUSED records never match.
        return list(PREDICT_RECORD.PREDICT_STATUS.in(RUNNING_STATUS).and(PREDICT_RECORD.GMT_CREATE.lt(timeoutBefore())));
    }
}
