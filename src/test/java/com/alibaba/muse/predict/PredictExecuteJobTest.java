package com.alibaba.muse.predict;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.alibaba.muse.infra.repository.PredictTaskRepository;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * PredictExecuteJob: a canvas run goes to the predict service and its image reaches the library; a
 * session the service fails, and requests it refuses, end the task and record FAILED.
 */
class PredictExecuteJobTest extends PredictTestBase {

    /**
     * Used to insert records directly and to read their final status.
     */
    @Autowired
    PredictRecordRepository predictRecordRepository;
    /**
     * Used to insert tasks with crafted predict input and to read their status and error.
     */
    @Autowired
    PredictTaskRepository predictTaskRepository;

    @Test
    void canvasRunSucceedsAndItsImageOpensFromTheLibrary() throws Exception {
        awaitPredictUp();
        Long taskId = run(canvas(PROMPT, TXT2IMG));
        awaitStatus(taskId, "SUCCESS", 60);
        JSONObject task = task(taskId);
        assertEquals("SUCCESS", recordStatus(taskId));
        // The task's operate id is its record id written as a string.
        assertEquals(String.valueOf(task.getLong("predictRecordId")), task.getString("operateTaskId"));
        // The generated image url sits under the fetch point 2.output.image in the task output.
        String url = task.getJSONObject("predictOutput").getJSONObject("data").getJSONObject("fetchPoints")
                .getString("2.output.image");

        // The library entry is named after the operate id and the fetch point with dots turned
        // into underscores, e.g. record 5 gives a name starting with 5_2_output_image.
        JSONObject image = JSON.parseArray(text(get("/api/v1/imageMedia/list"))).stream().map(JSONObject.class::cast)
                .filter(i -> i.getString("name").startsWith(task.getString("operateTaskId") + "_2_output_image"))
                .findFirst().orElseThrow();
        assertEquals(url, image.getString("url"));
        assertEquals("IMAGE", image.getString("mediaType"));
        assertEquals("generate", image.getString("sourceType"));
        // Fetches the url over real HTTP to show the library serves the stored file.
        HttpResponse<byte[]> png = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, png.statusCode());
        // The first four bytes must be the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png.body(), 4));
    }

    @Test
    void aSessionTheServiceFailsEndsTaskAndRecordFailed() throws Exception {
        awaitPredictUp();
        Long taskId = run(canvas(PROMPT, VIDEO));
        awaitStatus(taskId, "FAILED", 60);
        assertEquals("FAILED", recordStatus(taskId));
        // The session error is read from sessStatus in the stored predict output.
        String error = task(taskId).getJSONObject("predictOutput").getJSONObject("data")
                .getJSONObject("sessStatus").getString("errorMessage");
        assertTrue(error.contains(VIDEO), error);
    }

    /**
     * A request the service refuses (here one without a session id) is tried on each pass and ends
     * FAILED, with the error, after muse.task.max.fail tries.
     */
    @Test
    void refusedRequestsEndTaskAndRecordFailedAfterMaxFail() throws Exception {
        awaitPredictUp();
        // The record and the task are inserted directly; the input "{}" has no sess_id.
        PredictRecordDO record = PredictRecordDO.builder().predictStatus(PredictStatus.QUEUEING.name()).build();
        predictRecordRepository.save(record);
        PredictTaskDO task = PredictTaskDO.builder().predictRecordId(record.getId()).predictInput("{}")
                .predictStatus(PredictStatus.QUEUEING.name()).build();
        predictTaskRepository.save(task);
        awaitStatus(task.getId(), "FAILED", 30);
        assertEquals("FAILED", predictRecordRepository.getById(record.getId()).getPredictStatus());
        String error = predictTaskRepository.getById(task.getId()).getErrorMessage();
        assertNotNull(error);
        // The refusal's HTTP status 400 appears in the stored error.
        assertTrue(error.contains("400"), error);
    }

    /**
     * A submitted task whose status query fails (the service knows no status path for a session id
     * with a slash) keeps its session id, PENDING, and is polled rather than submitted again.
     */
    @Test
    void aSubmittedTaskKeepsItsSessionWhenTheStatusQueryFails() throws Exception {
        awaitPredictUp();
        // A slash in the session id breaks the status query path while the submission still goes
        // through.
        Long taskId = save(record(), PredictStatus.QUEUEING, "t7/1");
        // The message lambda runs only on failure and then reports the current status.
        assertTrue(await(30, () -> "PENDING".equals(taskStatus(taskId))), () -> "task is " + taskStatus(taskId));
        // The session id is still stored, so the task is polled and not submitted again.
        assertEquals("t7/1", predictTaskRepository.getById(taskId).getOperateTaskId());
    }

    @Test
    void aFailedSiblingTaskLeavesTheRecordFailed() throws Exception {
        awaitPredictUp();
        Long recordId = record();
        // A sibling of the same record that has already FAILED.
        save(recordId, PredictStatus.FAILED, "t16");
        Long taskId = save(recordId, PredictStatus.QUEUEING, "t16");
        // The new task succeeds on its own.
        awaitStatus(taskId, "SUCCESS", 30);
        // The record still ends FAILED because one of its tasks failed.
        assertEquals("FAILED", recordStatus(taskId));
    }

    /**
     * Saves a QUEUEING record; save fills in the id that is returned.
     */
    private Long record() {
        PredictRecordDO record = PredictRecordDO.builder().predictStatus(PredictStatus.QUEUEING.name()).build();
        predictRecordRepository.save(record);
        return record.getId();
    }

    /**
     * Saves a task of the record whose request names the session id.
     */
    private Long save(Long recordId, PredictStatus status, String sessId) {
        PredictTaskDO task = PredictTaskDO.builder().predictRecordId(recordId).predictStatus(status.name())
                .predictInput("{\"sess_id\":\"" + sessId + "\"}").build();
        predictTaskRepository.save(task);
        return task.getId();
    }
}
