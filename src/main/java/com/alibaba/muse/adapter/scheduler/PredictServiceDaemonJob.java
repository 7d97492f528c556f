/*
 * Watches the predict service process and publishes its liveness in
 * GlobalFlag.predictServiceAlive, which TaskExecuteJob checks before touching any task. In mock
 * mode the flag is set true once and no process is ever started. Otherwise each trigger does
 * nothing after shutdown begins, starts the process if this JVM has none, or probes it through
 * PredictHttpClient.health and restarts it when the probe fails. The Process is held in a static
 * field shared by all job instances, and DisallowConcurrentExecution keeps triggers of this job
 * from overlapping.
 */
package com.alibaba.muse.adapter.scheduler;

import com.alibaba.muse.common.vo.predict.client.HealthResp;
import com.alibaba.muse.common.vo.predict.client.StandardResponse;
import com.alibaba.muse.config.GlobalFlag;
import com.alibaba.muse.infra.client.internal.PredictHttpClient;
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
 * 监控predict服务的是否活跃
 */
@DisallowConcurrentExecution
public class PredictServiceDaemonJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(PredictServiceDaemonJob.class);

    /**
     * Static because Quartz by default builds a new job instance per execution. The shutdown hook
     * reads this field at JVM exit.
     */
    private static Process process = null;

    @Autowired
    PredictHttpClient predictHttpClient;

    @Autowired
    SpringConfigUtil springConfigUtil;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // The mock check runs before the shutdown check, so mock mode sets the flag even during
        // shutdown. After the first set, each trigger returns at once.
        if (springConfigUtil.isMockPredict()) {
            if (GlobalFlag.predictServiceAlive) {
                return;
            }
            GlobalFlag.predictServiceAlive = true;
            log.info("predict service is mock, skip");
            return;
        }
        if (GlobalFlag.shutdown) {
            return;
        }
        // A failed first start is only logged. If start() threw, the field stays null and the next
        // trigger starts afresh. If the health wait threw, the field holds the new process and the
        // next trigger probes and restarts it.
        if (process == null) {
            try {
                restartPredictService();
            } catch (IOException e) {
                log.error("start predict service error", e);
            }
            return;
        }
        if (checkHealth()) {
            log.debug("health check success");
            return;
        }

        log.error("predict service is not healthy, try to restart");
        try {
            restartPredictService();
            log.info("predict service restart success");
        } catch (IOException e) {
            log.error("restart predict service error", e);
        }
    }


    /**
     * The probe passes only when the reply's data status equals "ok" exactly, case included. A
     * reply with any other status still sets predictServiceAlive true but returns false, which
     * triggers a restart. An exception, including a null data or status, returns false and clears
     * the flag.
     */
    private Boolean checkHealth() {
        Boolean status = false;
        try {
            StandardResponse<HealthResp> resp = predictHttpClient.health();
            status = resp.getData().getStatus().equals("ok");
            GlobalFlag.predictServiceAlive = true;
        } catch (Exception e) {
            log.error("check predict service health error", e);
            GlobalFlag.predictServiceAlive = false;
        }
        return status;
    }


    /**
     * Stops the current process and waits for it to exit, starts a new one from the configured
     * ProcessBuilder, then blocks until checkHealth passes. An interrupt is rethrown unchecked and
     * is not caught in execute.
     */
    private void restartPredictService() throws IOException {
        boolean firstStart = process == null;
        if (process != null) {
            process.destroy();
            log.info("predict service is running, stop it");
            // The new process binds the same port, so the old one has to be gone first.
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        ProcessBuilder processBuilder = springConfigUtil.getPredictProcessBuilder();
        // The field is set before the health wait, so a process that fails the wait stays recorded
        // for the next probe.
        process = processBuilder.start();

        // The hook is added on the first start only. It reads the static field when it runs, so it
        // destroys the latest process. The shutdown flag stops further restarts.
        if (firstStart) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                GlobalFlag.shutdown = true;
                process.destroy();
                try {
                    process.waitFor();
                    log.info("predict service stop success");
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }));
        }
        assert processBuilder.redirectInput() == ProcessBuilder.Redirect.PIPE;
        assert process.getInputStream().read() == -1;

        // wait for predict service start
        try {
            // The first probe waits 3 s here, against 1 s for the other services. After that it
            // polls every second until the process exits or has not answered within five minutes.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        long deadline = System.currentTimeMillis() + 5 * 60 * 1000L;
        while (!checkHealth()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IOException("predict service did not start");
            }
            log.info("waiting for predict service to start");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        log.info("predict service start success");
    }

}
