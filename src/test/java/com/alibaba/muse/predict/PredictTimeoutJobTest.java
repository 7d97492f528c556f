/*
 * Seeds predict records and tasks straight through the repositories, each with a chosen status and
 * creation time, then fires the Quartz job keyed "timeoutRecordAndTaskJob" and reads every row
 * back. Three cases are covered: old and still running, recent and running, and old but already
 * ended. Only the first case is expected to become TIMEOUT. The old task is PENDING rather than
 * PROCESSING, so a task that has not yet been sent out is also timed out.
 */
package com.alibaba.muse.predict;

import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.alibaba.muse.infra.repository.PredictTaskRepository;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PredictTimeoutJob, run as Quartz runs it, marks the records and tasks still running long after they
 * were created TIMEOUT, and leaves recent and ended ones alone.
 */
class PredictTimeoutJobTest extends MuseTestBase {

    @Autowired
    PredictRecordRepository predictRecordRepository;
    @Autowired
    PredictTaskRepository predictTaskRepository;
    @Autowired
    Scheduler scheduler;

    @Test
    void longRunningRecordsAndTasksTimeOut() throws Exception {
        // Three hours back serves as the "old" creation time; the test depends on that being past
        // the job's limit, while new Date() is not.
        Date old = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3));
        PredictRecordDO oldRecord = record(PredictStatus.PROCESSING, old);
        PredictRecordDO newRecord = record(PredictStatus.PROCESSING, new Date());
        // This record is as old as the timed-out one but ended, so any change to it would show the
        // job ignoring status.
        PredictRecordDO endedRecord = record(PredictStatus.SUCCESS, old);
        // Not submitted (no session id), so the execute job leaves them to this job.
        PredictTaskDO oldTask = task(oldRecord, PredictStatus.PENDING, old);
        PredictTaskDO newTask = task(newRecord, PredictStatus.PROCESSING, new Date());
        PredictTaskDO endedTask = task(endedRecord, PredictStatus.FAILED, old);

        scheduler.triggerJob(JobKey.jobKey("timeoutRecordAndTaskJob"));
        // triggerJob only hands the job to the scheduler, so the test polls the old task for up to
        // 30 seconds. The other checks come after this wait; checking the unchanged rows first
        // would pass even if the job had not run yet.
        assertTrue(await(30, () -> "TIMEOUT".equals(predictTaskRepository.getById(oldTask.getId()).getPredictStatus())));
        assertEquals("TIMEOUT", predictRecordRepository.getById(oldRecord.getId()).getPredictStatus());
        assertEquals("PROCESSING", predictRecordRepository.getById(newRecord.getId()).getPredictStatus());
        assertEquals("PROCESSING", predictTaskRepository.getById(newTask.getId()).getPredictStatus());
        assertEquals("SUCCESS", predictRecordRepository.getById(endedRecord.getId()).getPredictStatus());
        assertEquals("FAILED", predictTaskRepository.getById(endedTask.getId()).getPredictStatus());
    }

    private PredictRecordDO record(PredictStatus status, Date created) {
        PredictRecordDO record = PredictRecordDO.builder().predictStatus(status.name()).gmtCreate(created).build();
        predictRecordRepository.save(record);
        return record;
    }

    /**
     * Links through record.getId(), so the record must already be saved for its id to be set.
     */
    private PredictTaskDO task(PredictRecordDO record, PredictStatus status, Date created) {
        PredictTaskDO task = PredictTaskDO.builder().predictRecordId(record.getId()).predictStatus(status.name())
                .gmtCreate(created).build();
        predictTaskRepository.save(task);
        return task;
    }
}
