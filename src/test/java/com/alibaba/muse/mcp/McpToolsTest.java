package com.alibaba.muse.mcp;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.app.service.AgentService;
import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.vo.agent.AddWorkflowResponse;
import com.alibaba.muse.common.vo.agent.AgentRequest;
import com.alibaba.muse.common.vo.agent.ResponseAPIRequest;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.client.transport.HttpClientStreamableHttpTransport;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.alibaba.muse.common.persistence.entity.table.NodePackageTableDef.NODE_PACKAGE;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef.NODE_PACKAGE_VERSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

/**
 * The MCP tools over the streamable HTTP endpoint, and the agent service that builds the same
 * workflows; both resolve the templates' node package from the one downloaded from the shop.
 */
class McpToolsTest extends MuseTestBase {

    /**
     * Shop ids of the node package (and its version) that the flow templates name.
     */
    private static final long ORIGIN_ID = 1L;

    /**
     * Gives the local package row found by its shop origin id, whose own id the generated nodes
     * must carry.
     */
    @Autowired
    NodePackageRepository nodePackageRepository;

    /**
     * Serves both as the guard for whether the download already happened and as the source of the
     * local version id.
     */
    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    /**
     * Called directly in the second test, with no HTTP layer between.
     */
    @Autowired
    AgentService agentService;

    /**
     * Local database id of the downloaded package, refreshed before each test; the generated nodes
     * are checked against it rather than against ORIGIN_ID.
     */
    private Long packageId;

    /**
     * Local database id of the downloaded package version, compared with each node's
     * packageVersionId.
     */
    private Long packageVersionId;

    /**
     * Downloads at most once per database: later tests in the same context find the version row
     * and only read the ids back.
     */
    @BeforeEach
    void downloadTheTemplatesPackageFromTheShop() throws Exception {
        // The version row is the marker, so the hub files and the download request are set up only
        // while no version with origin id 1 is stored.
        if (nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(ORIGIN_ID)) == null) {
            // One timestamp is used as gmtModified for both detail documents.
            long now = System.currentTimeMillis();
            // Package detail the shop client fetches; its single version has id 1 and name 1.0.0,
            // and the file name 1.json matches ORIGIN_ID.
            hubFile("api/v1/muse/shop/node_package/detail/1.json", JSON.toJSONString(Map.of("id", ORIGIN_ID,
                    "gmtModified", now, "operatorName", "muse", "nodePackageName", "media", "uname", "muse/media",
                    "versions", List.of(Map.of("id", ORIGIN_ID, "versionName", "1.0.0")))));
            // Version detail with one linux-amd64 platform whose url points back at the hub port,
            // so the download fetches the zip written next.
            hubFile("api/v1/muse/shop/node_package/version/detail/1.json", JSON.toJSONString(Map.of("id", ORIGIN_ID,
                    "name", "1.0.0", "gmtModified", now, "coverImages", List.of(), "platformInfos", List.of(Map.of(
                            "platform", "linux-amd64", "fileName", "media.nodebin",
                            "url", "http://127.0.0.1:" + HUB_PORT + "/mcp/media.nodebin")))));
            // Writes the package file that the url above names, holding only a package_schema.json
            // with a build id.
            zip(HUB_DATA.resolve("files/mcp/media.nodebin"), "package_schema.json", "{\"packageBuildId\":\"media-1\"}");
            // Starts the download through the resource library endpoint, which answers "true"; the
            // lines after it read the rows at once, so they rely on the rows being stored by the
            // time the call returns.
            mvc.perform(post("/api/v1/resourceLib/download/start").header("Muse-Cookie", "c=1")
                            .contentType(APPLICATION_JSON).content(JSON.toJSONString(Map.of(
                                    "entityType", "MUSE_NODE_PACKAGE", "id", ORIGIN_ID, "versionIds", List.of(ORIGIN_ID)))))
                    .andExpect(content().string("true"));
        }
        // getOne yields null when no row matches, so a failed download shows up here as a
        // NullPointerException.
        packageId = nodePackageRepository.getOne(NODE_PACKAGE.ORIGIN_ID.eq(ORIGIN_ID)).getId();
        packageVersionId = nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(ORIGIN_ID)).getId();
    }

    /**
     * Drives the server as an outside MCP client would, over a real HTTP connection to the
     * application port.
     */
    @Test
    void anMcpClientListsTheToolsAndGetsTheTemplatesWithTheArgumentsPlaced() {
        // The transport targets the running application itself on SERVER_PORT.
        var transport = HttpClientStreamableHttpTransport.builder("http://127.0.0.1:" + SERVER_PORT).build();
        try (McpSyncClient client = McpClient.sync(transport).build()) {
            // The MCP handshake must come before listing or calling tools.
            client.initialize();
            // Sorting makes the check independent of registration order and requires exactly these
            // five tool names.
            assertEquals(List.of("generateImg2ImgWorkflow", "generateImg2VideoWorkflow", "generateTxt2ImgWorkflow",
                            "generateTxt2VideoWorkflow", "getTemperature"),
                    client.listTools().tools().stream().map(McpSchema.Tool::name).sorted().toList());

            // The quoted prompt checks that quotes survive the trip into the graph as a plain JSON
            // string value.
            JSONObject image = call(client, "generateImg2ImgWorkflow", Map.of("model", "m1", "prompt", "say \"hi\"",
                    "images", List.of("http://x/a.png"), "aspectRatio", "1:1", "numImagesPerPrompt", 2));
            // Each camelCase argument becomes a snake_case key under image_gen.input, e.g.
            // numImagesPerPrompt 2 becomes image_gen.input.num_images_per_prompt 2.
            assertEquals(Map.of("image_gen.input.model", "m1", "image_gen.input.prompt", "say \"hi\"",
                    "image_gen.input.images", List.of("http://x/a.png"), "image_gen.input.aspect_ratio", "1:1",
                    "image_gen.input.num_images_per_prompt", 2), image.getJSONObject("feedPoints"));
            // The node must carry the local ids from the setup, not the shop's origin ids.
            JSONObject node = image.getJSONObject("nodes").getJSONObject("image_gen");
            assertEquals(packageId, node.getLong("packageId"));
            assertEquals(packageVersionId, node.getLong("packageVersionId"));
            // The text-to-image tool takes no images, yet its graph still holds the images feed
            // point as an empty list rather than leaving it out.
            assertEquals(List.of(), call(client, "generateTxt2ImgWorkflow", Map.of("model", "m1", "prompt", "p",
                    "aspectRatio", "1:1", "numImagesPerPrompt", 1)).getJSONObject("feedPoints").get("image_gen.input.images"));

            // Two image urls sent in order for the image-to-video tool.
            JSONObject video = call(client, "generateImg2VideoWorkflow", Map.of("model", "m2", "prompt", "p",
                    "images", List.of("http://x/1.png", "http://x/2.png"), "aspectRatio", "16:9", "numVideosPerPrompt", 1));
            // The two urls become objects tagged first and last, in the order they were given.
            assertEquals(List.of(Map.of("image", "http://x/1.png", "type", "first"), Map.of("image", "http://x/2.png",
                    "type", "last")), video.getJSONObject("feedPoints").get("video_gen.input.images"));
            assertEquals(1, video.getJSONObject("feedPoints").get("video_gen.input.num_videos_per_prompt"));
            assertEquals(packageVersionId, video.getJSONObject("nodes").getJSONObject("video_gen").getLong("packageVersionId"));
            assertEquals("m2", call(client, "generateTxt2VideoWorkflow", Map.of("model", "m2", "prompt", "p",
                    "aspectRatio", "16:9", "numVideosPerPrompt", 1)).getJSONObject("feedPoints").get("video_gen.input.model"));

            // getTemperature answers plain text rather than a graph, so it is called here without
            // the JSON-parsing helper.
            McpSchema.CallToolResult weather = client.callTool(new McpSchema.CallToolRequest("getTemperature", Map.of("city", "Hangzhou")));
            assertEquals("Current temperature in Hangzhou: 22°C", ((McpSchema.TextContent) weather.content().get(0)).text());
        }
    }

    /**
     * Goes through AgentService without HTTP and also through its Responses-API wrapper, which
     * must give the same graphs.
     */
    @Test
    void theAgentServiceBuildsTheSameWorkflowsAndWrapsThemForTheResponsesApi() {
        // The agent config offers exactly two media types, in the order IMAGE then VIDEO.
        assertEquals(List.of("IMAGE", "VIDEO"), agentService.getAgentConfig().getMediaConfigs().stream()
                .map(m -> m.getMediaType()).toList());

        // the images come in by mode, so the "first" one opens the video whatever the order sent
        AgentRequest video = request("VIDEO", "http://x/2.png", "last", "http://x/1.png", "first");
        // process returns the response whose graph schema holds the video workflow.
        GraphSchemaV2 graph = agentService.process(video).getGraphSchema();
        // The feed value goes through a JSON round trip, so it compares as plain lists and maps
        // whatever type the graph holds it as.
        assertEquals(List.of(Map.of("image", "http://x/1.png", "type", "first"), Map.of("image", "http://x/2.png",
                "type", "last")), JSON.parseArray(JSON.toJSONString(graph.getFeedPoints().get("video_gen.input.images"))));
        // The video node gets the same local version id as the MCP tools gave.
        assertEquals(packageVersionId, graph.getNodes().get("video_gen").getPackageVersionId());

        // Responses-API input: the first content item names the input_task add_workflow, and the
        // second carries the request, turned into a map, as task_args.
        ResponseAPIRequest.Input input = new ResponseAPIRequest.Input();
        input.setContent(List.of(Map.of("type", "input_task", "input_task", "add_workflow"),
                Map.of("task_args", JSON.parseObject(JSON.toJSONString(request("IMAGE")), Map.class))));
        ResponseAPIRequest responses = new ResponseAPIRequest();
        responses.setInput(List.of(input));
        // Reads the first content item of the first output.
        Map<String, Object> content = agentService.responseAPI(responses).getOutput().get(0).getContent().get(0);
        assertEquals("output_task", content.get("type"));
        // output_task holds the AddWorkflowResponse object itself rather than JSON text, so it is
        // cast directly.
        GraphSchemaV2 image = ((AddWorkflowResponse) content.get("output_task")).getGraphSchema();
        // An IMAGE request without images still gets an empty images list, as with the MCP tool.
        assertEquals(List.of(), image.getFeedPoints().get("image_gen.input.images"));
        assertEquals("a cat", image.getFeedPoints().get("image_gen.input.prompt"));
        assertEquals(packageId, image.getNodes().get("image_gen").getPackageId());

        // Content with no input_task item makes responseAPI return null.
        input.setContent(List.of(Map.of("type", "input_text")));
        assertNull(agentService.responseAPI(responses));
    }

    /**
     * Builds the request through JSON so the nested media and model config are filled: model m,
     * ratio 1:1, number 1, prompt "a cat"; the varargs come as url, mode pairs.
     */
    private static AgentRequest request(String mediaType, String... imagesAndModes) {
        AgentRequest request = JSON.parseObject(JSON.toJSONString(Map.of("prompt", "a cat", "mediaConfig", Map.of(
                "mediaType", mediaType, "modelConfig", Map.of("modelUname", "m", "ratioConfig", "1:1", "numberConfig", 1)))),
                AgentRequest.class);
        // Steps by two over url, mode pairs; an odd count would index past the end on the mode.
        for (int i = 0; i < imagesAndModes.length; i += 2) {
            AgentRequest.ImageConfig image = new AgentRequest.ImageConfig();
            image.setImageUrl(imagesAndModes[i]);
            image.setImageMode(imagesAndModes[i + 1]);
            // Configs are appended in the order given, so any reordering by mode is done by the
            // service.
            request.getImageConfigs().add(image);
        }
        return request;
    }

    /**
     * Calls a workflow tool and parses its first content item, whose text is the graph as JSON.
     */
    private static JSONObject call(McpSyncClient client, String tool, Map<String, Object> arguments) {
        McpSchema.CallToolResult result = client.callTool(new McpSchema.CallToolRequest(tool, arguments));
        return JSON.parseObject(((McpSchema.TextContent) result.content().get(0)).text());
    }
}
