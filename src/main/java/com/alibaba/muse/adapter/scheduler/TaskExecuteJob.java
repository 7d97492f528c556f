/*
 * Drives prediction tasks through the predict service and rolls their states up to the owning
 * records. Each trigger runs only while predictServiceAlive is set. It takes the scheduled tasks,
 * or the queueing ones when there are none, and runs process on each. A QUEUEING task is first
 * submitted with runAsync and saved as PENDING with its session id. Every task is then queried by
 * session id and saved with the queried status and the whole response. A record is updated when
 * its task was just submitted, or when the task reaches a final status and no sibling is still
 * open. Exceptions are counted per task id in taskCache, and at the configured maximum the task
 * and its record are set to FAILED.
 */
package com.alibaba.muse.adapter.scheduler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.exception.RecordException;
import com.alibaba.muse.common.exception.TaskException;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.vo.predict.client.RunAsyncResp;
import com.alibaba.muse.common.vo.predict.client.RunGraphRequest;
import com.alibaba.muse.common.vo.predict.client.RunGraphResponse;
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
public class TaskExecuteJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(TaskExecuteJob.class);

    /**
     * The final statuses. A task holding one of them counts as finished when process decides
     * whether its record can be updated.
     */
    private static final List<String> END_STATUS = List.of(PredictStatus.FAILED.name(), PredictStatus.SUCCESS.name(),
            PredictStatus.CANCELED.name(), PredictStatus.TIMEOUT.name());

    @Autowired
    PredictRecordRepository predictRecordRepository;

    @Autowired
    PredictTaskRepository predictTaskRepository;

    @Autowired
    PredictHttpClient predictHttpClient;

    /**
     * Failure counts per task id, read and bumped in execute's catch block.
     */
    @Autowired
    Cache<Long, Long> taskCache;

    @Autowired
    SpringConfigUtil springConfigUtil;

    /**
     * Number of logTrace calls made so far for each task id, used to thin out trace logging.
     */
    @Autowired
    Cache<Long, Long> traceCache;

    /**
     * The count is read before it is bumped. Counts 0 to 12 are logged, and after that only counts
     * whose remainder modulo 60 is 0 to 3. For example, 60 to 63 are logged, 64 to 119 are not,
     * and 120 to 123 are logged again.
     */
    private void logTrace(String message, Long taskId) {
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
        // 执行任务逻辑
        log.debug("start task execute job");
        // While the service is down no task is read, so no failures are counted against tasks.
        if (!GlobalFlag.predictServiceAlive) {
            log.info("predict service is pending, please wait a little");
            return;
        }

        List<PredictTaskDO> predictTaskDOS = predictTaskRepository.listScheduledTasks();
        // Scheduled tasks come first: queueing tasks are only read on a trigger that finds no
        // scheduled ones.
        if (predictTaskDOS.isEmpty()) {
            predictTaskDOS = predictTaskRepository.listQueueingTasks();
        }
        predictTaskDOS.forEach(predictTaskDO -> {
            try {
                process(predictTaskDO);
            } catch (Exception e) {
                log.error("process predict task error", e);
                // Worked example: with a maximum fail count of 3, the third failing trigger for
                // one task id sets the task and its record to FAILED. The task's error message is
                // the exception serialized as JSON.
                Long failCount = taskCache.asMap().getOrDefault(predictTaskDO.getId(), 0L) + 1;
                taskCache.put(predictTaskDO.getId(), failCount);
                if (failCount >= springConfigUtil.getMaxFailCount()) {
                    PredictRecordDO predictRecordDO = predictRecordRepository.getById(predictTaskDO.getPredictRecordId());
                    predictRecordDO.setPredictStatus(PredictStatus.FAILED.name());
                    predictTaskDO.setPredictStatus(PredictStatus.FAILED.name());
                    predictTaskDO.setErrorMessage(JSON.toJSONString(e));
                    update(predictRecordDO, predictTaskDO);
                    log.error("task {} failed cause fail count is {}", predictRecordDO.getId(), failCount);
                }
            }
        });
        log.debug("end task execute job");
    }


    /**
     * The task is saved through update at the end. Exceptions from the HTTP calls or the update
     * assertions propagate to execute, where they are counted as failures.
     */
    private void process(PredictTaskDO predictTaskDO) {
        logTrace("trace {}: start process", predictTaskDO.getId());
        Boolean updateRecordStatus = false;
        PredictRecordDO predictRecordDO = null;

        // A queueing task is submitted here, and its record follows: the record takes the status
        // queried just below. The session id is saved at once, with PENDING, so a failed or
        // unknown status below does not submit the task again.
        if (PredictStatus.QUEUEING.name().equals(predictTaskDO.getPredictStatus())) {
            logTrace("trace {}: send request to python", predictTaskDO.getId());
            StandardResponse<RunAsyncResp> predictResp = predictHttpClient.runAsync(
                    JACKSON.parseObject(predictTaskDO.getPredictInput(), RunGraphRequest.class));
            logTrace("trace {}: get predict response", predictTaskDO.getId());
            String sessionId = predictResp.getData().getSessionId();
            predictTaskDO.setOperateTaskId(sessionId);
            predictTaskDO.setPredictStatus(PredictStatus.PENDING.name());
            TaskException.assertUpdateSuccess(predictTaskRepository.updateById(predictTaskDO));
            updateRecordStatus = true;
        }

        logTrace("trace {}: query status", predictTaskDO.getId());
        StandardResponse<RunGraphResponse> predictInfoVO = predictHttpClient.queryStatus(
                predictTaskDO.getOperateTaskId());
        logTrace("trace {}: get predict status", predictTaskDO.getId());
        // A missing graph status reads as PENDING, and the state is upper-cased before it is
        // matched against PredictStatus names, so "success" matches SUCCESS.
        String status = Optional.ofNullable(predictInfoVO.getData().getGraphStatus())
                .map(RunGraphResponse.GraphStatus::getState)
                .orElse(PredictStatus.PENDING.name())
                .toUpperCase();
        // An unmatched status is only logged and does not count as a failure, so the task is
        // queried again on the next trigger.
        if (Arrays.stream(PredictStatus.values())
                .noneMatch(predictStatus -> predictStatus.name().equals(status))) {
            log.error("predict {} status is not valid, status:{}", predictTaskDO.getOperateTaskId(), status);
            // Returning skips the update; a session id obtained above in this run is already saved.
            return;
        }
        String recordStatus = status;
        // Siblings are judged by their stored status. The list drops this task and every final
        // sibling, and an empty remainder means this task was the last open one. Example: sibling
        // A stored SUCCESS and this task now TIMEOUT leaves nothing, so the record becomes
        // TIMEOUT. With a sibling still RUNNING, the record is not updated unless this task was
        // just submitted.
        if (END_STATUS.contains(status)) {
            List<PredictTaskDO> tasks = predictTaskRepository.listTasksByRecordId(predictTaskDO.getPredictRecordId());
            if (tasks.stream().anyMatch(task -> PredictStatus.FAILED.name().equals(task.getPredictStatus()))) {
                recordStatus = PredictStatus.FAILED.name();
            }
            tasks.removeIf(task -> task.getId().equals(predictTaskDO.getId()) || END_STATUS.contains(task.getPredictStatus()));
            if (tasks.isEmpty()) {
                updateRecordStatus = true;
            }
        }
        // After a fresh submission this is true, so the record takes the queried status even when
        // it is not final, such as PENDING.
        if (updateRecordStatus) {
            predictRecordDO = predictRecordRepository.getById(predictTaskDO.getPredictRecordId());
            RecordException.assertNotNull(predictRecordDO);
            // The record takes this task's status, unless a sibling ended FAILED. For example, a
            // FAILED sibling followed by this task's SUCCESS gives FAILED.
            predictRecordDO.setPredictStatus(recordStatus);
        }
        predictTaskDO.setPredictStatus(status);
        predictTaskDO.setPredictOutput(predictInfoVO);
        update(predictRecordDO, predictTaskDO);
        logTrace("trace {}: update predict task", predictTaskDO.getId());
    }

    /**
     * The record is saved before the task. A failed record update throws before the task is saved,
     * and execute then counts it as a failure.
     */
    private void update(PredictRecordDO predictRecordDO, PredictTaskDO predictTaskDO) {
        if (predictRecordDO == null) {
            TaskException.assertUpdateSuccess(predictTaskRepository.updateById(predictTaskDO));
        } else {
            RecordException.assertUpdateSuccess(predictRecordRepository.updateById(predictRecordDO));
            TaskException.assertUpdateSuccess(predictTaskRepository.updateById(predictTaskDO));
        }
    }

}
