/*
 * Keeps a separate predict process running on a Quartz schedule. The static process field and the
 * GlobalFlag values carry the state from one run to the next. The first run starts the process and
 * waits until it answers. Each later run calls the HTTP health endpoint and restarts the process
 * when the check fails. In mock mode no process is started: the service is marked alive once and
 * every later run returns straight away.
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

@DisallowConcurrentExecution
public class BabySitterPredictJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(BabySitterPredictJob.class);
    /**
     * The field is static, so it outlives any one job instance and the shutdown hook always reads
     * the current process. Null means no process has been started yet.
     */
    private static Process process = null;

    @Autowired
    PredictHttpClient predictHttpClient;

    @Autowired
    SpringConfigUtil springConfigUtil;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // Mock mode is checked before the shutdown flag, so in mock mode the job never starts or
        // checks a process at all.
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

        // With no process yet, the job only tries to start one. A failed start leaves the field
        // holding the process that failed, so the next run goes to the health check and restarts
        // from there.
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

    private Boolean checkHealth() {
        Boolean status = false;
        try {
            // The alive flag is set whenever this call returns without throwing. The returned
            // value is true only when the reported status equals "ok". An exception anywhere,
            // including a missing data or status, clears both.
            StandardResponse<HealthResp> resp = predictHttpClient.health();
            status = resp.getData().getStatus().equals("ok");

            GlobalFlag.predictServiceAlive = true;
        } catch (Exception e) {
            log.error("check predict service health error", e);
            GlobalFlag.predictServiceAlive = false;
        }

        return status;
    }

    private void restartPredictService() throws IOException {
        // This has to be read before the field is replaced, because it decides whether the
        // shutdown hook is added.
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
        process = processBuilder.start();
        // The hook is added on the first start only. It reads the static field when it runs, so it
        // stops whichever process is current at exit.
        if (firstStart) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                GlobalFlag.shutdown = true;
                process.destroy();
                try {
                    process.waitFor();
                    log.info("predict service stop success");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }));
        }

        // Both asserts run only when the JVM enables assertions. Otherwise neither expression is
        // evaluated, including the read from the process output.
        assert processBuilder.redirectInput() == ProcessBuilder.Redirect.PIPE;
        assert process.getInputStream().read() == -1;

        try {
            // The first wait here is three seconds, longer than the one-second poll interval
            // below.
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Polls once a second until the process exits or has not answered within five minutes,
        // which fails the start with an IOException. An interrupt is rethrown unchecked.
        long deadline = System.currentTimeMillis() + 5 * 60 * 1000L;
        while (!checkHealth()) {
            // The loop stops when the process dies or when about 300 seconds have passed. Counting
            // the first pause, a service that never answers fails after roughly 303 seconds.
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IOException("predict service did not start");
            }
            log.info("waiting for predict service to start");

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        log.info("predict service start success");

    }
}
