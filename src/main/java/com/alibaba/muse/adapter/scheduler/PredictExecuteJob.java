/*
 * Quartz job that drives prediction tasks through an external prediction service over HTTP. Each
 * run takes the scheduled tasks, or the queueing tasks when there are none. A queueing task is
 * submitted first, then every task's status is polled and stored. The parent record's status
 * changes only on submission or once all of its tasks have ended. Failures are counted per task in
 * taskCache across runs, and at the configured maximum they mark both the task and its record
 * FAILED. traceCache holds a per-task counter used only to thin out trace logging.
 */
package com.alibaba.muse.adapter.scheduler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.exception.RecordException;
import com.alibaba.muse.common.exception.TaskException;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.vo.predict.client.RunAsyncResp;
import com.alibaba.muse.common.vo.predict.client.RunGraphRequestV2;
import com.alibaba.muse.common.vo.predict.client.RunGraphResponseV2;
import com.alibaba.muse.common.vo.predict.client.StandardResponse;
import com.alibaba.muse.config.GlobalFlag;
import com.alibaba.muse.infra.client.internal.PredictHttpClient;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.alibaba.muse.infra.repository.PredictTaskRepository;
import com.alibaba.muse.infra.util.JACKSON;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;
import com.google.common.cache.Cache;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DisallowConcurrentExecution
public class PredictExecuteJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(PredictExecuteJob.class);
    /**
     * A task whose status is in this list counts as ended when deciding whether its record may
     * take an end status.
     */
    private static final List<String> END_STATUS = List.of(PredictStatus.FAILED.name(), PredictStatus.SUCCESS.name(), PredictStatus.CANCELED.name(), PredictStatus.TIMEOUT.name());

    @Autowired
    PredictRecordRepository predictRecordRepository;
    @Autowired
    PredictTaskRepository predictTaskRepository;
    @Autowired
    PredictHttpClient predictHttpClient;
    @Autowired
    Cache<Long, Long> taskCache;
    @Autowired
    SpringConfigUtil springConfigUtil;
    @Autowired
    Cache<Long, Long> traceCache;

    // logs every early trace of a task, afterwards only a few out of every 60
    private void logTrace(String message, Long taskId) {
        // computeIfAbsent returns the count from before this call, so counts 0 to 12 are logged,
        // which is the first 13 traces. After that only counts whose remainder by 60 is 0 to 3 are
        // logged, for example 60 to 63 and 120 to 123.
        Long traceCount = traceCache.asMap().computeIfAbsent(taskId, k -> 0L);
        traceCache.put(taskId, traceCount + 1);
        if (traceCount <= 12) {
            log.info(message, taskId);
        } else if (traceCount % 60 <= 3) {
            log.info(message, taskId);
        }
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.debug("start task execute job");
        // The whole run is skipped while the service is down, and no task failure is counted.
        if (!GlobalFlag.predictServiceAlive) {
            log.info("predict service is pending, please wait a little");
            return;
        }
        List<PredictTaskDO> predictTaskDOS = predictTaskRepository.listScheduledTasks();
        // Queueing tasks are only looked at in a run whose scheduled list is empty.
        if (predictTaskDOS.isEmpty()) {
            predictTaskDOS = predictTaskRepository.listQueueingTasks();
        }

        predictTaskDOS.forEach(predictTaskDO -> {
            try {
                process(predictTaskDO);
            } catch (Exception e) {
                log.error("process predict task error", e);
                // With a maximum of 3, the first two failures of a task only log and the task is
                // retried in later runs.
                Long failCount = taskCache.asMap().getOrDefault(predictTaskDO.getId(), 0L) + 1;
                taskCache.put(predictTaskDO.getId(), failCount);
                if (failCount >= springConfigUtil.getMaxFailCount()) {
                    PredictRecordDO predictRecordDO = predictRecordRepository.getById(predictTaskDO.getPredictRecordId());
                    predictRecordDO.setPredictStatus(PredictStatus.FAILED.name());
                    predictTaskDO.setPredictStatus(PredictStatus.FAILED.name());
                    // The task object written here keeps any changes process made before throwing,
                    // such as the session id, now with FAILED and the exception serialized as
                    // JSON.
                    predictTaskDO.setErrorMessage(JSON.toJSONString(e));
                    update(predictRecordDO, predictTaskDO);
                    log.error("task {} failed cause fail count is {}", predictRecordDO.getId(), failCount);
                }
            }
        });
        log.debug("end task execute job");
    }

    private void process(PredictTaskDO predictTaskDO) {
        logTrace("trace {}: start process", predictTaskDO.getId());
        Boolean updateRecordStatus = false;
        PredictRecordDO predictRecordDO = null;
        // A queueing task is submitted, and its status is queried in the same pass. The record is
        // updated too, so it reflects the first submission. The session id is saved at once, with
        // PENDING, so a failed or unknown status below does not submit the task again.
        if (PredictStatus.QUEUEING.name().equals(predictTaskDO.getPredictStatus())) {
            logTrace("trace {}: send request to python", predictTaskDO.getId());
            RunGraphRequestV2 runGraphRequestV2 = JACKSON.parseObject(predictTaskDO.getPredictInput(), RunGraphRequestV2.class);
            StandardResponse<RunAsyncResp> predictResp = predictHttpClient.asyncRun(runGraphRequestV2);
            logTrace("trace {}: get predict response", predictTaskDO.getId());
            String sessId = predictResp.getData().getSessId();
            predictTaskDO.setOperateTaskId(sessId);
            predictTaskDO.setPredictStatus(PredictStatus.PENDING.name());
            TaskException.assertUpdateSuccess(predictTaskRepository.updateById(predictTaskDO));
            updateRecordStatus = true;
        }
        logTrace("trace {}: query status", predictTaskDO.getId());
        StandardResponse<RunGraphResponseV2> predictInfoVO = predictHttpClient.asyncStatus(predictTaskDO.getOperateTaskId());
        logTrace("trace {}: get predict status", predictTaskDO.getId());

        // A response without a session status is treated as PENDING. The state is uppercased so
        // that, for example, "running" can match an enum name.
        String status = Optional.ofNullable(predictInfoVO.getData().getSessStatus())
                .map(RunGraphResponseV2.SessStatus::getState)
                .orElse(PredictStatus.PENDING.name())
                .toUpperCase();
        // An unknown state writes nothing more in this pass.
        if (Arrays.stream(PredictStatus.values()).noneMatch(predictStatus -> predictStatus.name().equals(status))) {
            log.error("predict {} status is not valid, status:{}", predictTaskDO.getOperateTaskId(), status);
            return;
        }

        // The record follows the task's new status unless a failed sibling overrides it below.
        String recordStatus = status;
        if (END_STATUS.contains(status)) {
            List<PredictTaskDO> tasks = predictTaskRepository.listTasksByRecordId(predictTaskDO.getPredictRecordId());
            // A sibling that ended FAILED makes the record FAILED, whatever this task's end status.
            if (tasks.stream().anyMatch(task -> PredictStatus.FAILED.name().equals(task.getPredictStatus()))) {
                recordStatus = PredictStatus.FAILED.name();
            }
            // The current task's stored status is still the old one, so it is excluded. The record
            // takes an end status only when every sibling has already ended.
            tasks.removeIf(task -> task.getId().equals(predictTaskDO.getId()) || END_STATUS.contains(task.getPredictStatus()));
            // For example, a record has tasks A, B and C, A and B are stored as SUCCESS, and C now
            // returns SUCCESS. Removing C and the ended tasks leaves the list empty, so the record
            // becomes SUCCESS. If B were still running, the record would be left as it is.
            if (tasks.isEmpty()) {
                updateRecordStatus = true;
            }
        }

        // The record is loaded only when it is to be changed; otherwise it stays null and only the
        // task is written.
        if (updateRecordStatus) {
            predictRecordDO = predictRecordRepository.getById(predictTaskDO.getPredictRecordId());
            RecordException.assertNotNull(predictRecordDO);
            predictRecordDO.setPredictStatus(recordStatus);
        }
        predictTaskDO.setPredictStatus(status);
        // The whole status response is stored as the task's output.
        predictTaskDO.setPredictOutput(predictInfoVO);
        update(predictRecordDO, predictTaskDO);

        logTrace("trace {}: update predict task", predictTaskDO.getId());
    }

    private void update(PredictRecordDO predictRecordDO, PredictTaskDO predictTaskDO) {
        // The record, when present, is written before the task.
        if (predictRecordDO == null) {
            TaskException.assertUpdateSuccess(predictTaskRepository.updateById(predictTaskDO));
            return;
        }
        RecordException.assertUpdateSuccess(predictRecordRepository.updateById(predictRecordDO));
        TaskException.assertUpdateSuccess(predictTaskRepository.updateById(predictTaskDO));
    }
}
