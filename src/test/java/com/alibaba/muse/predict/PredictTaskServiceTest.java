package com.alibaba.muse.predict;

import com.alibaba.fastjson2.JSON;
import com.alibaba.muse.app.service.PredictRecordService;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.vo.predict.record.SubmitPredictTaskRequest;
import com.alibaba.muse.infra.repository.PredictTaskRepository;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Pause, resume and stop of a predict task through PredictTaskController, the task's status following
 * the predict service; and the tasks a professional predict request makes.
 */
class PredictTaskServiceTest extends PredictTestBase {

    @Autowired
    PredictRecordService predictRecordService;
    @Autowired
    PredictTaskRepository predictTaskRepository;

    /**
     * A paused task stays paused while the job polls it and holds the queue; a task queued behind it is
     * stopped without the service; the resumed task runs to its end.
     */
    @Test
    void pausedTaskHoldsUntilResumedWhileAQueuedTaskIsStoppedLocally() throws Exception {
        awaitPredictUp();
        Long canvasId = canvas(PROMPT, TXT2IMG);
        Long running = run(canvasId);
        awaitStatus(running, "PROCESSING", 30);
        assertEquals("true", text(get("/api/v1/predictTask/pause/" + running)));
        awaitStatus(running, "PAUSED", 5);
        assertEquals("PAUSED", recordStatus(running));
        assertEquals("false", text(get("/api/v1/predictTask/pause/" + running)));

        Long queued = run(canvasId);
        Thread.sleep(5000);
        assertEquals("PAUSED", taskStatus(running));
        assertEquals("QUEUEING", taskStatus(queued));
        assertEquals("true", text(get("/api/v1/predictTask/stop/" + queued)));
        assertEquals("CANCELED", taskStatus(queued));
        assertEquals("CANCELED", recordStatus(queued));
        assertNull(task(queued).getString("operateTaskId"));

        assertEquals("false", text(get("/api/v1/predictTask/resume/" + queued)));
        assertEquals("true", text(get("/api/v1/predictTask/resume/" + running)));
        awaitStatus(running, "PROCESSING", 5);
        awaitStatus(running, "SUCCESS", 60);
        assertEquals("SUCCESS", recordStatus(running));
        assertEquals("false", text(get("/api/v1/predictTask/resume/" + running)));
        assertEquals("false", text(get("/api/v1/predictTask/stop/" + running)));
    }

    /**
     * A stopped task is canceled on the service: it stays CANCELED and its image is never saved. An
     * unknown task answers TASK_NOT_EXIST.
     */
    @Test
    void stoppedTaskStaysCanceled() throws Exception {
        awaitPredictUp();
        Long taskId = run(canvas(PROMPT, TXT2IMG));
        awaitStatus(taskId, "PROCESSING", 30);
        assertEquals("true", text(get("/api/v1/predictTask/stop/" + taskId)));
        awaitStatus(taskId, "CANCELED", 5);
        assertEquals("CANCELED", recordStatus(taskId));
        Thread.sleep(5000);
        assertEquals("CANCELED", taskStatus(taskId));
        String session = task(taskId).getString("operateTaskId");
        assertFalse(text(get("/api/v1/imageMedia/list")).contains("\"" + session + "_2_output_image"));
        assertEquals("false", text(get("/api/v1/predictTask/stop/" + taskId)));
        assertEquals("false", text(get("/api/v1/predictTask/pause/" + taskId)));
        assertEquals(1000, call(get("/api/v1/predictTask/stop/" + Long.MAX_VALUE)).getIntValue("code"));
    }

    /**
     * A text-to-image request for two images, sent with an empty image block, makes two tasks of one
     * image each.
     */
    @Test
    void professionalTextToImageRequestMakesOneTaskPerImage() throws Exception {
        Long checkpoint = call(post("/api/v1/model/add"), Map.of("name", "t6 base", "type", "Checkpoint",
                "versions", List.of(Map.of("versionName", "v1", "path", List.of("/t6/base.safetensors")))))
                .getJSONArray("versions").getJSONObject(0).getLong("id");
        SubmitPredictTaskRequest request = JSON.parseObject("""
                {"predictType":"TXT_2_IMG","promptArgs":{},"basicDiffusionArgs":{"numImagesPerPrompt":2},
                 "imageInputFrontArgs":{},"modelArgs":{"checkpointModelVersionId":%d}}""".formatted(checkpoint),
                SubmitPredictTaskRequest.class);

        List<Long> taskIds = predictRecordService.submitProfessionalPredict(request).getTaskIdList();
        List<PredictTaskDO> tasks = predictTaskRepository.listByIds(taskIds);
        // not graph runs: kept from the execute job
        predictTaskRepository.removeByIds(taskIds);

        assertEquals(2, tasks.size());
        tasks.forEach(task -> assertEquals(1, JSON.parseObject(task.getPredictInput()).getJSONObject("predict_args")
                .getIntValue("num_images_per_prompt"), task.getPredictInput()));
    }
}
