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

/**
 * Quartz does not overlap runs of this job, so a blocking restart delays the next check rather
 * than racing it.
 */
@DisallowConcurrentExecution
public class BabySitterMinioJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(BabySitterMinioJob.class);
    /**
     * This is static because Quartz creates a new job instance for each run, and the handle has to
     * outlive a single run.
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
        // Once a shutdown hook has set this flag, no run starts or restarts the process.
        if (GlobalFlag.shutdown) {
            return;
        }

        if (process == null) {
            try {
                restartMinioService();
                // Buckets are built only after the first start has returned healthy. Restarts
                // after a failed check skip this step, and an IOException from the start skips it
                // too.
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
     * Any exception from the live probe counts as unhealthy. A normal return counts as healthy.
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
     * Stops any current process and waits for it to exit, starts a new one and waits until
     * checkHealth passes. The start fails with an IOException if the new process exits or has not
     * answered within five minutes.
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
        process = processBuilder.start();
        // The hook is added on the first start only. It reads the static field when it runs, so it
        // stops whichever process is current at exit.
        if (firstStart) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                GlobalFlag.shutdown = true;
                process.destroy();
                try {
                    process.waitFor();
                    log.info("minio service stop success");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }));
        }

        // minio have no output

        assert processBuilder.redirectInput() == ProcessBuilder.Redirect.PIPE;
        // This only runs with assertions enabled, and then blocks until the process writes to or
        // closes its output.
        assert process.getInputStream().read() == -1;

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Polls once a second until the process exits or the time is up. An interrupt is rethrown
        // unchecked, past the IOException handlers.
        long deadline = System.currentTimeMillis() + 5 * 60 * 1000L;
        while (!checkHealth()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IOException("minio service did not start");
            }
            log.info("waiting for minio service to start");
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        log.info("minio service start success");

    }


}
