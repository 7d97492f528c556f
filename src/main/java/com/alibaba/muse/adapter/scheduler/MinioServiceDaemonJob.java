/*
 * Keeps an external minio process running and creates its buckets after the first start. On each
 * trigger, execute does nothing once shutdown has begun. If this JVM has no process yet, it starts
 * one and then calls buildBuckets; otherwise it probes the process through
 * MinioHttpClient.checkHealthLive and restarts it when the probe fails. The Process is kept in a
 * static field shared by all job instances, and DisallowConcurrentExecution stops two triggers
 * from starting or destroying it at the same time. Each probe also updates
 * GlobalFlag.minioServiceAlive.
 */
package com.alibaba.muse.adapter.scheduler;

import com.alibaba.muse.config.GlobalFlag;
import com.alibaba.muse.infra.client.internal.MinioHttpClient;
import com.alibaba.muse.infra.util.component.MinioUtil;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;

import java.io.IOException;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DisallowConcurrentExecution
public class MinioServiceDaemonJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(MinioServiceDaemonJob.class);

    /**
     * Static because Quartz by default builds a new job instance for each execution. Null means no
     * start has been attempted yet, and the shutdown hook reads this field at JVM exit.
     */
    static Process process;

    @Autowired
    SpringConfigUtil springConfigUtil;

    @Autowired
    MinioUtil minioUtil;

    @Autowired
    MinioHttpClient minioHttpClient;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // After the shutdown hook sets this flag, no start or restart runs, so the exiting process
        // is not replaced.
        if (GlobalFlag.shutdown) {
            return;
        }
        if (process == null) {
            try {
                restartMinioService();
                // Runs only when the first start passed its health wait, because a failed wait
                // throws before this line. Restarts on later triggers go through the health-check
                // path and never call it.
                minioUtil.buildBuckets();
            } catch (IOException e) {
                log.error("start minio service error", e);
            }
            return;
        }
        if (checkHealth()) {
            log.debug("health check success");
            return;
        }

        log.error("minio service is not healthy, try to restart");
        try {
            restartMinioService();
            log.info("minio service restart success");
        } catch (IOException e) {
            log.error("restart minio service error", e);
        }
    }

    /**
     * Any normal return from checkHealthLive counts as healthy and sets minioServiceAlive. Any
     * exception returns false and clears the flag.
     */
    private Boolean checkHealth() {
        Boolean status = false;
        try {
            minioHttpClient.checkHealthLive();
            status = true;
            GlobalFlag.minioServiceAlive = true;
        } catch (Exception e) {
            log.error("check minio service health error", e);
            GlobalFlag.minioServiceAlive = false;
        }
        return status;
    }

    /**
     * Stops the current process and waits for it to exit, starts a new one from the configured
     * ProcessBuilder, then blocks until checkHealth passes. An interrupt while waiting is rethrown
     * unchecked and is not caught in execute.
     */
    private void restartMinioService() throws IOException {
        boolean firstStart = process == null;
        if (process != null) {
            process.destroy();
            log.info("minio service is running, stop it");
            // The new process binds the same port, so the old one has to be gone first.
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        ProcessBuilder processBuilder = springConfigUtil.getMinioProcessBuilder();
        // The field is set before the health wait, so a failed wait still leaves this process
        // recorded. The next trigger then probes it and restarts it.
        process = processBuilder.start();

        // The hook is added on the first start only. It reads the static field when it runs, so it
        // destroys the latest process.
        if (firstStart) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                GlobalFlag.shutdown = true;
                process.destroy();
                try {
                    process.waitFor();
                    log.info("minio service stop success");
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }));
        }
        assert processBuilder.redirectInput() == ProcessBuilder.Redirect.PIPE;
        assert process.getInputStream().read() == -1;

        // wait for minio service start
        try {
            // The first probe comes one second after the start, and later probes run once a
            // second.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The start fails with an IOException if the process exits or has not answered within
        // five minutes, and the next trigger of the job starts it again.
        long deadline = System.currentTimeMillis() + 5 * 60 * 1000L;
        while (!checkHealth()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IOException("minio service did not start");
            }
            log.info("waiting for minio service to start");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        log.info("minio service start success");
    }

}
