/*
 * Pauses, resumes and stops prediction tasks, keeping the local task row and its parent record in
 * step with the remote predict service. Each public method loads the task through getTask and
 * checks its stored status string. It then calls the matching async endpoint of PredictHttpClient
 * with operateTaskId parsed as a Long. Only when the response data confirms the operation does it
 * write the new status through updateStatus. That method saves the task first and then the record,
 * except that an end status reaches the record only once all of the record's other tasks have
 * ended.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.PredictTaskService;
import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.exception.RecordException;
import com.alibaba.muse.common.exception.TaskException;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.vo.predict.client.CancelOperationResp;
import com.alibaba.muse.common.vo.predict.client.PauseOperationResp;
import com.alibaba.muse.common.vo.predict.client.ResumeOperationResp;
import com.alibaba.muse.infra.client.internal.PredictHttpClient;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.alibaba.muse.infra.repository.PredictTaskRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 预测任务服务：暂停、恢复、停止。The session of a task on the predict service is its operateTaskId.
 */
@Service
public class PredictTaskServiceImpl implements PredictTaskService {
    private static final Logger log = LoggerFactory.getLogger(PredictTaskServiceImpl.class);
    /**
     * Status names, compared as strings against predictStatus; any task holding one of these is
     * treated as finished.
     */
    private static final List<String> END_STATUS = List.of(PredictStatus.FAILED.name(), PredictStatus.SUCCESS.name(), PredictStatus.CANCELED.name(), PredictStatus.TIMEOUT.name());

    @Autowired
    PredictTaskRepository predictTaskRepository;
    @Autowired
    PredictRecordRepository predictRecordRepository;
    @Autowired
    PredictHttpClient predictHttpClient;

    @Override
    public boolean pause(Long id) {
        // Throws through TaskException when no task has this id, so each caller below can assume a
        // non-null task.
        PredictTaskDO task = getTask(id);
        // 只有已提交且生成中的任务可以暂停
        if (task.getOperateTaskId() == null || !List.of(PredictStatus.PENDING.name(), PredictStatus.PROCESSING.name()).contains(task.getPredictStatus())) {
            return false;
        }
        // operateTaskId is kept as text and parsed here, so a non-numeric value throws
        // NumberFormatException. A null data payload, or a paused flag that is not TRUE, counts as
        // failure and leaves the local status as it was.
        PauseOperationResp resp = predictHttpClient.asyncPause(Long.valueOf(task.getOperateTaskId())).getData();
        boolean paused = resp != null && Boolean.TRUE.equals(resp.getPaused());
        if (paused) {
            updateStatus(task, PredictStatus.PAUSED);
        }
        return paused;
    }

    @Override
    public boolean resume(Long id) {
        PredictTaskDO task = getTask(id);
        // Only a PAUSED task that has a remote session can be resumed; a successful resume always
        // sets PROCESSING, even if the task was PENDING when it was paused.
        if (task.getOperateTaskId() == null || !PredictStatus.PAUSED.name().equals(task.getPredictStatus())) {
            return false;
        }
        ResumeOperationResp resp = predictHttpClient.asyncResume(Long.valueOf(task.getOperateTaskId())).getData();
        boolean resumed = resp != null && Boolean.TRUE.equals(resp.getResumed());
        if (resumed) {
            updateStatus(task, PredictStatus.PROCESSING);
        }
        return resumed;
    }

    @Override
    public boolean stop(Long id) {
        PredictTaskDO task = getTask(id);
        // A task already FAILED, SUCCESS, CANCELED or TIMEOUT returns false without any remote
        // call.
        if (END_STATUS.contains(task.getPredictStatus())) {
            return false;
        }
        // 尚未提交到预测服务的任务直接取消
        if (task.getOperateTaskId() == null) {
            // A task that was never submitted has nothing to cancel remotely; CANCELED is an end
            // status, so the record follows only if its other tasks have ended.
            updateStatus(task, PredictStatus.CANCELED);
            return true;
        }
        CancelOperationResp resp = predictHttpClient.asyncCancel(Long.valueOf(task.getOperateTaskId())).getData();
        // Only an explicit TRUE cancelled flag marks the task CANCELED; otherwise the status is
        // left unchanged and false is returned.
        boolean cancelled = resp != null && Boolean.TRUE.equals(resp.getCancelled());
        if (cancelled) {
            updateStatus(task, PredictStatus.CANCELED);
        }
        return cancelled;
    }

    private PredictTaskDO getTask(Long id) {
        PredictTaskDO task = predictTaskRepository.getById(id);
        TaskException.assertNotNull(task);
        return task;
    }

    /**
     * The task takes the status. The record takes it too, but an end status only once every other
     * task of the record has ended.
     */
    private void updateStatus(PredictTaskDO task, PredictStatus status) {
        task.setPredictStatus(status.name());
        TaskException.assertUpdateSuccess(predictTaskRepository.updateById(task));
        // Non-end statuses such as PAUSED or PROCESSING go straight to the record without looking
        // at sibling tasks.
        if (END_STATUS.contains(status.name())) {
            List<PredictTaskDO> tasks = predictTaskRepository.listTasksByRecordId(task.getPredictRecordId());
            // The current task is excluded by id, so its freshly saved status does not matter
            // here. Example: tasks A and B share a record and A is cancelled. If B is PROCESSING
            // the record is left alone; if B is SUCCESS the record becomes CANCELED, taking the
            // status of the task that ended last.
            if (tasks.stream().anyMatch(t -> !t.getId().equals(task.getId()) && !END_STATUS.contains(t.getPredictStatus()))) {
                return;
            }
        }
        PredictRecordDO record = predictRecordRepository.getById(task.getPredictRecordId());
        // Throws through RecordException if the parent record is gone; this happens after the task
        // update above has already been issued.
        RecordException.assertNotNull(record);
        record.setPredictStatus(status.name());
        RecordException.assertUpdateSuccess(predictRecordRepository.updateById(record));
        log.info("predict task {} and record {} set to {}", task.getId(), record.getId(), status);
    }
}
