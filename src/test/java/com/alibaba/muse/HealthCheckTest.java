/*
 * Checks that the daemon jobs bring up all three services and that the health endpoints then
 * report them. It polls the GlobalFlag liveness flags, then reads /health/check for three UP
 * statuses and /health/systemUsage for a list whose first entry is the cpu device.
 */
package com.alibaba.muse;

import com.alibaba.muse.config.GlobalFlag;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The daemon jobs start aria2, the MinIO replacement and the predict stand-in, and the health
 * endpoints report them.
 */
class HealthCheckTest extends MuseTestBase {

    @Test
    void daemonJobsStartTheirProgramsAndHealthReportsThem() throws Exception {
        // The flags are set by background jobs after the context is up, so the test polls for up
        // to 60 seconds instead of checking once.
        assertTrue(await(60, () -> GlobalFlag.downloadServiceAlive && GlobalFlag.minioServiceAlive
                && GlobalFlag.predictServiceAlive));
        mvc.perform(get("/health/check"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.downloadStatus").value("UP"))
                .andExpect(jsonPath("$.predictStatus").value("UP"))
                .andExpect(jsonPath("$.minioStatus").value("UP"));
        mvc.perform(get("/health/systemUsage"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[0].device").value("cpu"));
    }
}
