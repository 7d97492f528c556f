/*
 * Keeps an external download process running and restarts it when its health probe fails. On each
 * Quartz trigger, execute does nothing once shutdown has begun. If this JVM has no process yet, it
 * starts one; otherwise it probes the running one through DownloadUtil.listMethods and restarts it
 * when the probe fails. The Process lives in a static field shared by all job instances, and
 * DisallowConcurrentExecution stops two triggers of this job from starting or destroying it at the
 * same time. Each probe also updates GlobalFlag.downloadServiceAlive, which other code reads.
 */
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

@DisallowConcurrentExecution
public class DownloadServiceDaemonJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(DownloadServiceDaemonJob.class);

    /**
     * Static because Quartz by default builds a new job instance for each execution. Null means no
     * start has been attempted in this JVM yet, and the shutdown hook reads this field when the
     * JVM exits.
     */
    static Process process;

    @Autowired
    DownloadUtil downloadUtil;

    @Autowired
    SpringConfigUtil springConfigUtil;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // Once the shutdown hook has set this flag, no start or restart runs, so the process being
        // stopped is not replaced.
        if (GlobalFlag.shutdown) {
            return;
        }
        // A failed first start is only logged. If start() itself threw, the field stays null and
        // the next trigger tries a fresh start. If the health wait threw, the field holds the new
        // process and the next trigger probes it and restarts it.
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
     * Returns true only when listMethods answers with a non-empty list. Any exception returns
     * false and clears downloadServiceAlive. Any reply, even an empty list, sets the flag true.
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
     * Stops the current process and waits for it to exit, starts a new one from the configured
     * ProcessBuilder, then blocks until checkHealth passes. An interrupt while waiting is rethrown
     * as an unchecked exception, which is not caught in execute.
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
        // The field is replaced before the health wait, so a start that fails the wait still
        // leaves this process recorded for the next probe.
        process = processBuilder.start();

        // The hook is added on the first start only. It reads the static field when it runs, so it
        // destroys the latest process.
        if (firstStart) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                GlobalFlag.shutdown = true;
                process.destroy();
                try {
                    process.waitFor();
                    log.info("download service stop success");
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }));
        }
        assert processBuilder.redirectInput() == ProcessBuilder.Redirect.PIPE;
        assert process.getInputStream().read() == -1;

        // wait for download service start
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
                throw new IOException("download service did not start");
            }
            log.info("waiting for download service to start");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        log.info("download service start success");
    }

}
