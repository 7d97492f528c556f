/*
 * Registers eight Quartz jobs with Spring, each paired with one repeating simple trigger. Every
 * JobDetail is built with storeDurably, which keeps it in the scheduler even when no trigger
 * refers to it. Each trigger method calls the matching job method only so that forJob can read the
 * job's key, so a job and its trigger are tied together by the identity string. Intervals run from
 * 500 milliseconds for task execution to 30 minutes for the timeout check; most other jobs fire
 * every second.
 */
package com.alibaba.muse.config;

import com.alibaba.muse.adapter.scheduler.BabySitterDownloadJob;
import com.alibaba.muse.adapter.scheduler.BabySitterMinioJob;
import com.alibaba.muse.adapter.scheduler.BabySitterPredictJob;
import com.alibaba.muse.adapter.scheduler.DownloadExecuteJob;
import com.alibaba.muse.adapter.scheduler.DownloadPostProcessJob;
import com.alibaba.muse.adapter.scheduler.ExampleJob;
import com.alibaba.muse.adapter.scheduler.PredictExecuteJob;
import com.alibaba.muse.adapter.scheduler.PredictTimeoutJob;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class QuartzConfig {

    @Bean
    public JobDetail exampleJob() {
        return JobBuilder.newJob(ExampleJob.class)
                .withIdentity("exampleJob")
                .storeDurably()
                .build();
    }

    @Bean
    public JobDetail timeoutRecordAndTaskJob() {
        // Runs PredictTimeoutJob under the key timeoutRecordAndTaskJob; the Quartz name differs
        // from the class name, so scheduler lookups must use this identity.
        return JobBuilder.newJob(PredictTimeoutJob.class)
                .withIdentity("timeoutRecordAndTaskJob")
                .storeDurably()
                .build();
    }

    @Bean
    public JobDetail taskExecuteJob() {
        return JobBuilder.newJob(PredictExecuteJob.class)
                .withIdentity("taskExecuteJob")
                .storeDurably()
                .build();
    }

    @Bean
    public JobDetail predictServiceDaemonJob() {
        return JobBuilder.newJob(BabySitterPredictJob.class)
                .withIdentity("predictServiceDaemonJob")
                .storeDurably()
                .build();
    }

    @Bean
    public JobDetail downloadServiceDaemonJob() {
        return JobBuilder.newJob(BabySitterDownloadJob.class)
                .withIdentity("downloadServiceDaemonJob")
                .storeDurably()
                .build();
    }

    @Bean
    public JobDetail resourceDownloadJob() {
        return JobBuilder.newJob(DownloadExecuteJob.class)
                .withIdentity("resourceDownloadJob")
                .storeDurably()
                .build();
    }

    /**
     * The bean name is the method name, MinioServiceDaemonJob with a capital M, while the Quartz
     * key is minioServiceDaemonJob; injection by bean name and scheduler lookup by key need these
     * different spellings.
     */
    @Bean
    public JobDetail MinioServiceDaemonJob() {
        return JobBuilder.newJob(BabySitterMinioJob.class)
                .withIdentity("minioServiceDaemonJob")
                .storeDurably()
                .build();
    }

    /**
     * The method shares its name with the imported job class; inside, DownloadPostProcessJob.class
     * still refers to the class, and the Spring bean is named DownloadPostProcessJob while the
     * Quartz key is downloadPostProcessJob.
     */
    @Bean
    public JobDetail DownloadPostProcessJob() {
        return JobBuilder.newJob(DownloadPostProcessJob.class)
                .withIdentity("downloadPostProcessJob")
                .storeDurably()
                .build();
    }

    @Bean
    public Trigger exampleTrigger() {
        // No startAt is set, so the start time defaults to the moment the trigger is built, and
        // repeatForever gives it no end.
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInSeconds(10)
                .repeatForever();

        return TriggerBuilder.newTrigger()
                .forJob(exampleJob())
                .withIdentity("exampleTrigger")
                .withSchedule(scheduleBuilder)
                .build();
    }

    @Bean
    public Trigger timeoutRecordAndTaskTrigger() {
        // 30 minutes is 1800 seconds between runs of the timeout check.
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInMinutes(30)
                .repeatForever();

        return TriggerBuilder.newTrigger()
                .forJob(timeoutRecordAndTaskJob())
                .withIdentity("timeoutRecordAndTaskTrigger")
                .withSchedule(scheduleBuilder)
                .build();
    }

    @Bean
    public Trigger taskExecuteTrigger() {
        // A 500 ms interval fires twice per second; Quartz starts each firing whether or not the
        // previous run has finished, unless the job class disallows concurrent execution.
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInMilliseconds(500)
                .repeatForever();

        return TriggerBuilder.newTrigger()
                .forJob(taskExecuteJob())
                .withIdentity("taskExecuteTrigger")
                .withSchedule(scheduleBuilder)
                .build();
    }

    @Bean
    public Trigger predictServiceDaemonTrigger() {
        // The predict, download and MinIO daemon triggers, the download trigger and the
        // post-processing trigger all fire once per second.
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInSeconds(1)
                .repeatForever();

        return TriggerBuilder.newTrigger()
                .forJob(predictServiceDaemonJob())
                .withIdentity("predictServiceDaemonTrigger")
                .withSchedule(scheduleBuilder)
                .build();
    }

    @Bean
    public Trigger downloadServiceDaemonTrigger() {
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInSeconds(1)
                .repeatForever();

        return TriggerBuilder.newTrigger()
                .forJob(downloadServiceDaemonJob())
                .withIdentity("downloadServiceDaemonTrigger")
                .withSchedule(scheduleBuilder)
                .build();
    }

    @Bean
    public Trigger resourceDownloadTrigger() {
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInSeconds(1)
                .repeatForever();

        return TriggerBuilder.newTrigger()
                .forJob(resourceDownloadJob())
                .withIdentity("resourceDownloadTrigger")
                .withSchedule(scheduleBuilder)
                .build();
    }

    @Bean
    public Trigger minioServiceDaemonTrigger() {
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInSeconds(1)
                .repeatForever();

        return TriggerBuilder.newTrigger()
                .forJob(MinioServiceDaemonJob())
                .withIdentity("minioServiceDaemonTrigger")
                .withSchedule(scheduleBuilder)
                .build();
    }

    @Bean
    public Trigger downloadPostProcessTrigger() {
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInSeconds(1)
                .repeatForever();

        return TriggerBuilder.newTrigger()
                .forJob(DownloadPostProcessJob())
                .withIdentity("downloadPostProcessTrigger")
                .withSchedule(scheduleBuilder)
                .build();
    }
}
