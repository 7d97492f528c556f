package com.alibaba.muse.predict;

import java.util.Optional;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * BabySitterPredictJob starts the predict stand-in again when it stops answering its health check.
 */
class BabySitterPredictJobTest extends PredictTestBase {

    @Test
    void killedPredictServiceIsRestartedAndRunsAgain() throws Exception {
        awaitPredictUp();
        ProcessHandle killed = standIn().orElseThrow();
        killed.destroyForcibly();
        assertTrue(await(60, () -> standIn().filter(p -> p.pid() != killed.pid()).isPresent()));
        assertTrue(await(60, () -> {
            try {
                return text(get("/health/check")).contains("\"predictStatus\":\"UP\"");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        Long taskId = run(canvas(PROMPT, TXT2IMG));
        awaitStatus(taskId, "SUCCESS", 60);
    }

    private static Optional<ProcessHandle> standIn() {
        return ProcessHandle.current().descendants().filter(ProcessHandle::isAlive)
                .filter(p -> p.info().commandLine().orElse("").contains("flowra/api/server.py")).findFirst();
    }
}
