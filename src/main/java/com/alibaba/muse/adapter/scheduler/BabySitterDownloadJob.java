package com.alibaba.muse.adapter.scheduler;

import com.alibaba.muse.config.GlobalFlag;
import com.alibaba.muse.infra.util.component.DownloadUtil;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;

import java.io.IOException;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz does not overlap runs of this job. A restart blocks until the service is healthy or has
 * failed to start, so it delays the next run rather than racing it.
 */
@DisallowConcurrentExecution
public class BabySitterDownloadJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(BabySitterDownloadJob.class);

    /**
     * This is static because Quartz creates a new job instance for each run, and the process
     * handle has to outlive a single run.
     */
    static Process process;

    @Autowired
    DownloadUtil downloadUtil;

    @Autowired
    SpringConfigUtil springConfigUtil;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // Once a shutdown hook has set this flag, no run starts or restarts the process.
        if (GlobalFlag.shutdown) {
            return;
        }

        // On the first run the process is started and the run returns.
        if (process == null) {
            try {
                restartDownloadService();
            } catch (IOException e) {
                log.error("start download service error", e);
            }

            return;
        }

        if (checkHealth()) {
            log.debug("health check success");
            return;
        }

        log.error("download service is not healthy, try to restart");

        try {
            restartDownloadService();
            log.info("download service restart success");
        } catch (IOException e) {
            log.error("restart download service error", e);
        }
    }

    /**
     * Returns true only if the call succeeds and the method list is non-empty. The alive flag only
     * records that the call returned, so it can be true while this returns false.
     */
    private Boolean checkHealth() {
        Boolean status = false;
        try {
            List<String> resp = downloadUtil.listMethods();
            status = !resp.isEmpty();
            GlobalFlag.downloadServiceAlive = true;
        } catch (Exception e) {
            log.error("check download service health error", e);
            GlobalFlag.downloadServiceAlive = false;
        }

        return status;
    }

    /**
     * Stops any current process and waits for it to exit, starts a new one and blocks until
     * checkHealth passes. The start fails with an IOException if the new process exits or has not
     * answered within five minutes.
     */
    private void restartDownloadService() throws IOException {
        boolean firstStart = process == null;
        if (process != null) {
            process.destroy();
            log.info("download service is running, stop it");
            // The new process binds the same port, so the old one has to be gone first.
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        ProcessBuilder processBuilder = springConfigUtil.getAria2cProcessBuilder();
        process = processBuilder.start();
        // The hook is added on the first start only. It reads the static field when it runs, so it
        // stops whichever process is current at exit.
        if (firstStart) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                GlobalFlag.shutdown = true;
                process.destroy();
                try {
                    process.waitFor();
                    log.info("download service stop success");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }));
        }

        // aria2 have no output

        assert processBuilder.redirectInput() == ProcessBuilder.Redirect.PIPE;
        // This only runs with assertions enabled. It then blocks until the process writes to or
        // closes its output.
        assert process.getInputStream().read() == -1;

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Polls once a second until the process exits or the time is up. An interrupt is rethrown
        // unchecked, so it passes the IOException handlers in execute.
        long deadline = System.currentTimeMillis() + 5 * 60 * 1000L;
        while (!checkHealth()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IOException("download service did not start");
            }
            log.info("waiting for download service to start");
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        log.info("download service start success");
    }
}
