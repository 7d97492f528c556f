/*
 * Sets every record returned by listTimeoutRunningRecords and every task returned by
 * listTimeoutRunningTasks to TIMEOUT. Each group is saved in one batch update, records first. The
 * repository queries decide which rows count as timed out, and the two lists are chosen
 * independently of each other.
 */
package com.alibaba.muse.adapter.scheduler;

import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.alibaba.muse.infra.repository.PredictTaskRepository;

import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DisallowConcurrentExecution
public class TimeoutRecordAndTaskJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(TimeoutRecordAndTaskJob.class);

    @Autowired
    PredictRecordRepository predictRecordRepository;

    @Autowired
    PredictTaskRepository predictTaskRepository;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info("Hello, this is a TimeoutRecordAndTaskJob task.");
        // 处理指定的超时
        List<PredictRecordDO> records = predictRecordRepository.listTimeoutRunningRecords();
        records.forEach(predictRecordDO -> predictRecordDO.setPredictStatus(PredictStatus.TIMEOUT.name()));
        predictRecordRepository.updateBatch(records);

        List<PredictTaskDO> tasks = predictTaskRepository.listTimeoutRunningTasks();
        // TIMEOUT is one of TaskExecuteJob's final statuses, so a task set here counts as finished
        // when that job decides whether to update the task's record.
        tasks.forEach(predictTaskDO -> predictTaskDO.setPredictStatus(PredictStatus.TIMEOUT.name()));
        predictTaskRepository.updateBatch(tasks);
    }

}
