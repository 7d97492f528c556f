package com.alibaba.muse.predict;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.config.GlobalFlag;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Installs one node package (a small .nodebin) through the node package add endpoint, builds
 * canvases of its nodes and runs them through the canvas run endpoint.
 */
abstract class PredictTestBase extends MuseTestBase {

    /**
     * Node types of the package: the predict stand-in renders an image for a type naming "img", passes
     * inputs on for others and cannot run a "video" node.
     */
    static final String PROMPT = "t6.Prompt", TXT2IMG = "t6.Txt2Img", VIDEO = "t6.Txt2Video";

    private static Long packageVersionId;

    /**
     * The package version id, installing the package on first use.
     */
    Long packageVersionId() throws Exception {
        if (packageVersionId == null) {
            Path zip = zip(WORK.resolve("t6-nodes.nodebin"), "package_schema.json",
                    "{\"packageName\":\"t6-nodes\",\"packageVersion\":\"0.0.1\","
                            + "\"packageBuildId\":\"t6-build\",\"packagePythonVersion\":\"3.11\"}",
                    "node_schema.json", JSON.toJSONString(List.of(
                            Map.of("name", "prompt", "type", PROMPT, "outputs", List.of(Map.of("name", "text"))),
                            Map.of("name", "txt2img", "type", TXT2IMG, "inputs", List.of(Map.of("name", "prompt")),
                                    "outputs", List.of(Map.of("name", "image"))),
                            Map.of("name", "txt2video", "type", VIDEO, "outputs", List.of(Map.of("name", "video"))))),
                    "site-packages/t6_nodes.py", "# nodes of the test package\n");
            JSONObject pkg = call(post("/api/v1/nodePackage/add"), Map.of("name", "t6 nodes", "uname", "t6/nodes",
                    "versions", List.of(Map.of("versionName", "0.0.1", "path", zip.toString()))));
            packageVersionId = pkg.getJSONArray("versions").getJSONObject(0).getLong("id");
        }
        return packageVersionId;
    }

    /**
     * Creates a canvas whose graph is a chain of nodes of the given types (node ids 1, 2, ...), each
     * reading the previous one's text, and fetching the last node's image.
     */
    Long canvas(String... types) throws Exception {
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (int i = 1; i <= types.length; i++) {
            nodes.put(String.valueOf(i), Map.of("nodeId", String.valueOf(i), "nodeType", types[i - 1],
                    "packageVersionId", packageVersionId(), "packageUname", "t6/nodes",
                    "inputEdges", i == 1 ? Map.of() : Map.of("prompt", (i - 1) + ".output.text")));
        }
        Map<String, Object> graph = Map.of("nodes", nodes, "feedPoints", Map.of("1.input.text", "a white square"),
                "fetchPoints", List.of(types.length + ".output.image"));
        return call(post("/api/v1/canvas/create"), Map.of("name", "t6 canvas", "graphSchema", graph)).getLong("id");
    }

    /**
     * Runs a canvas as the client does and gives the predict task id.
     */
    Long run(Long canvasId) throws Exception {
        return call(get("/api/v1/canvas/run/" + canvasId).header("Muse-Cookie", "t6=1"))
                .getLong("predictTaskId");
    }

    /**
     * The task as the client polls it.
     */
    JSONObject task(Long taskId) throws Exception {
        return call(get("/api/v1/canvas/predictTask/getInfo/" + taskId));
    }

    String taskStatus(Long taskId) {
        try {
            return task(taskId).getString("predictStatus");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String recordStatus(Long taskId) throws Exception {
        Long recordId = task(taskId).getLong("predictRecordId");
        return call(get("/api/v1/predictRecord/getInfo/" + recordId)).getString("predictStatus");
    }

    /**
     * Waits until the task has the status.
     */
    void awaitStatus(Long taskId, String status, int seconds) throws Exception {
        assertTrue(await(seconds, () -> status.equals(taskStatus(taskId))),
                () -> "task " + taskId + " is " + taskStatus(taskId) + ", not " + status);
    }

    void awaitPredictUp() throws Exception {
        assertTrue(await(60, () -> GlobalFlag.predictServiceAlive));
    }
}
