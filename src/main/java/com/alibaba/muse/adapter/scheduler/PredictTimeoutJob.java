/*
 * Quartz job that marks predictions that ran too long. It loads the running records and tasks that
 * the repository queries class as timed out, sets each one to TIMEOUT, and writes them back in two
 * batch updates, records first, then tasks. TIMEOUT is one of the end statuses PredictExecuteJob
 * checks when it decides whether a record has finished.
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
public class PredictTimeoutJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(PredictTimeoutJob.class);

    @Autowired
    PredictRecordRepository predictRecordRepository;
    @Autowired
    PredictTaskRepository predictTaskRepository;


    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info("Hello, this is a TimeoutRecordAndTaskJob task.");
        List<PredictRecordDO> records = predictRecordRepository.listTimeoutRunningRecords();
        // The status is only set in memory here and is saved by the batch update that follows.
        records.forEach(predictRecordDO -> predictRecordDO.setPredictStatus(PredictStatus.TIMEOUT.name()));
        predictRecordRepository.updateBatch(records);

        List<PredictTaskDO> tasks = predictTaskRepository.listTimeoutRunningTasks();
        tasks.forEach(predictTaskDO -> predictTaskDO.setPredictStatus(PredictStatus.TIMEOUT.name()));
        predictTaskRepository.updateBatch(tasks);
    }

}
