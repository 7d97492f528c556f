package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.persistence.mapper.PredictTaskMapper;
import com.alibaba.muse.infra.repository.PredictTaskRepository;
import com.mybatisflex.core.query.QueryWrapper;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

import static com.alibaba.muse.common.persistence.entity.table.PredictTaskTableDef.PREDICT_TASK;

/**
 * Predict task lists for the execute and timeout jobs. Tasks handed to the predict service carry
 * its session id in operate_task_id.
 */
@Service
public class PredictTaskRepositoryImpl extends ServiceImpl<PredictTaskMapper, PredictTaskDO> implements PredictTaskRepository {

    /**
     * Statuses of records and tasks that have not ended and are not paused by the user.
     */
    static final List<String> RUNNING_STATUS = List.of(PredictStatus.QUEUEING.name(), PredictStatus.PENDING.name(), PredictStatus.PROCESSING.name());

    /**
     * Records and tasks created longer ago than this and still running count as timed out.
     */
    private static final long TIMEOUT_HOURS = 2;

    /**
     * The limit as local-time text, the form gmt_create is stored in.
     */
    static String timeoutBefore() {
        return LocalDateTime.now().minusHours(TIMEOUT_HOURS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public List<PredictTaskDO> listTimeoutRunningTasks() {
        return list(PREDICT_TASK.PREDICT_STATUS.in(RUNNING_STATUS).and(PREDICT_TASK.GMT_CREATE.lt(timeoutBefore())));
    }

    /**
     * Tasks submitted and not ended, paused ones included so they are still polled.
     */
    @Override
    public List<PredictTaskDO> listScheduledTasks() {
        return listSubmitted(PredictStatus.PENDING, PredictStatus.PROCESSING, PredictStatus.PAUSED);
    }

    @Override
    public List<PredictTaskDO> listRemoteScheduledProcessingTasks() {
        return listSubmitted(PredictStatus.PROCESSING);
    }

    /**
     * The oldest queueing task only: the execute job asks when nothing is scheduled, so the predict
     * service runs one session at a time.
     */
    @Override
    public List<PredictTaskDO> listQueueingTasks() {
        return list(QueryWrapper.create().where(PREDICT_TASK.PREDICT_STATUS.eq(PredictStatus.QUEUEING.name()))
                .orderBy(PREDICT_TASK.ID.asc()).limit(1));
    }

    @Override
    public List<PredictTaskDO> listRemoteScheduledPendingTasks() {
        return listSubmitted(PredictStatus.PENDING);
    }

    /**
     * A new list each call, as the caller removes from it.
     */
    @Override
    public List<PredictTaskDO> listTasksByRecordId(Long recordId) {
        return new ArrayList<>(list(PREDICT_TASK.PREDICT_RECORD_ID.eq(recordId)));
    }

    private List<PredictTaskDO> listSubmitted(PredictStatus... statuses) {
        return list(QueryWrapper.create().where(PREDICT_TASK.PREDICT_STATUS.in(Arrays.stream(statuses).map(Enum::name).toList()))
                .and(PREDICT_TASK.OPERATE_TASK_ID.isNotNull()).orderBy(PREDICT_TASK.ID.asc()));
    }
}
