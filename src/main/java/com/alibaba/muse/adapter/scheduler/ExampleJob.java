/*
 * Quartz job that only writes a fixed debug message each time it fires; it reads nothing from the
 * context and changes no state.
 */
package com.alibaba.muse.adapter.scheduler;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExampleJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(ExampleJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.debug("Hello, this is a scheduled task.");

    }
}
