/*
 * Kills the predict server child process and waits for the application's restart job to bring it
 * back. The process is found by its command line among this JVM's live descendants. The first test
 * expects a new process with a different pid, a health check reporting UP and a successful TXT2IMG
 * run. The second points the script path at a folder without the server, so the restarted python
 * fails into the log. It then restores the path and waits for a normal start.
 */
package com.alibaba.muse.predict;

import com.alibaba.muse.infra.util.component.SpringConfigUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * BabySitterPredictJob starts the predict stand-in again when it stops answering its health check.
 */
class BabySitterPredictJobTest extends PredictTestBase {

    /**
     * Holds the private pythonScriptPath field that the second test swaps by reflection.
     */
    @Autowired
    SpringConfigUtil springConfigUtil;

    @Test
    void killedPredictServiceIsRestartedAndRunsAgain() throws Exception {
        // Waits until the service is up, so a server process exists to kill.
        awaitPredictUp();
        ProcessHandle killed = standIn().orElseThrow();
        killed.destroyForcibly();
        // A different pid rules out the killed process, which the isAlive filter may still see
        // while it exits.
        assertTrue(await(60, () -> standIn().filter(p -> p.pid() != killed.pid()).isPresent()));
        // The health check must report predictStatus UP; checked exceptions inside the lambda are
        // rethrown unchecked.
        assertTrue(await(60, () -> {
            try {
                return text(get("/health/check")).contains("\"predictStatus\":\"UP\"");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        // A real run must succeed on the restarted service.
        Long taskId = run(canvas(PROMPT, TXT2IMG));
        awaitStatus(taskId, "SUCCESS", 60);
    }

    @Test
    void predictServiceThatExitsAtOnceIsStartedAgain() throws Exception {
        awaitPredictUp();
        // Saved so the finally block can restore the real script folder.
        Object scriptPath = ReflectionTestUtils.getField(springConfigUtil, "pythonScriptPath");
        // The predict service writes its output to this log, where the failed start appears.
        Path log = WORK.resolve("res/log/predict.log");
        try {
            // a script folder without the server, so the restarted python exits at once
            ReflectionTestUtils.setField(springConfigUtil, "pythonScriptPath", WORK.toString());
            standIn().orElseThrow().destroyForcibly();
            assertTrue(await(60, () -> {
                try {
                    // Python prints "can't open file" when the script it is given does not exist.
                    return Files.readString(log).contains("can't open file");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }));
        } finally {
            // Restored even when the wait fails, so the next restart uses the real script.
            ReflectionTestUtils.setField(springConfigUtil, "pythonScriptPath", scriptPath);
        }
        // With the path back, a later restart brings the service up again.
        awaitPredictUp();
    }

    /**
     * Returns the first live descendant whose command line contains the server script path, or
     * empty; a missing command line counts as "".
     */
    private static Optional<ProcessHandle> standIn() {
        return ProcessHandle.current().descendants().filter(ProcessHandle::isAlive)
                .filter(p -> p.info().commandLine().orElse("").contains("flowra/api/server.py")).findFirst();
    }
}
