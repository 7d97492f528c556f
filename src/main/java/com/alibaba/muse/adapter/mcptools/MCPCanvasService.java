/*
 * Builds image and video generation workflow graphs for MCP tool calls. It loads a JSON template
 * from the classpath, maps each node's origin package and version ids to local ids through the two
 * repositories, and fills placeholder tokens in the template's feedPoints section with the
 * caller's arguments. The text-only tools call the image-input tools with an empty image list, so
 * each media type has one substitution path. init must run before any tool call, because
 * getFlowTemplate reads the template URLs that init registers. Each call parses its template
 * afresh, so one call's substitutions never reach another call's result.
 */
package com.alibaba.muse.adapter.mcptools;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.muse.common.persistence.entity.table.NodePackageTableDef;
import com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;

import jakarta.annotation.PostConstruct;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.springaicommunity.mcp.annotation.McpTool;
import org.springaicommunity.mcp.annotation.McpToolParam;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Canvas Tools
 *
 */
@Slf4j
@Service
public class MCPCanvasService {

    /**
     * Maps a workflow key to the classpath URL of its template. It is filled once in init and only
     * read afterwards.
     */
    private final Map<String, URL> flowTemplateMap = new HashMap<>();

    @Autowired
    NodePackageRepository nodePackageRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    @PostConstruct
    public void init() {
        // These keys are the names that getFlowTemplate is called with; any other name finds no
        // URL in the map.
        flowTemplateMap.put("generateImgWorkflow", this.getClass().getResource("/config/flow_image_gen.json"));
        flowTemplateMap.put("generateVideoWorkflow", this.getClass().getResource("/config/flow_video_gen.json"));
    }

    /**
     * Load the flow template for a method name and resolve its node package ids
     *
     * @param method method name
     * @return flow template
     */
    private JSONObject getFlowTemplate(String method) {
        // Per-call caches, so nodes sharing an origin id cost one repository query. For example,
        // three nodes with origin package 7 trigger one lookup for 7 and reuse its result.
        Map<Long, Long> packageIdMap = new HashMap<>();
        Map<Long, Long> packageVersionIdMap = new HashMap<>();
        JSONObject rawFlow = JSON.parseObject(flowTemplateMap.get(method));
        // A lambda cannot assign a local variable, so this holder records whether any node lacked
        // an id. It is checked after the loop.
        AtomicReference<Boolean> hasNullId = new AtomicReference<>(false);
        // The template must contain a "nodes" object whose values are node objects; their keys are
        // ignored.
        rawFlow.getJSONObject("nodes").values().forEach(node -> {
            JSONObject nodeJson = (JSONObject) node;
            Long originPackageId = nodeJson.getLong("originPackageId");
            Long originPackageVersionId = nodeJson.getLong("originPackageVersionId");
            // A node missing either origin id is skipped and gets no packageId or
            // packageVersionId, so one bad node does not stop the rest from resolving.
            if (originPackageId == null || originPackageVersionId == null) {
                hasNullId.set(true);
                return;
            }
            // Finds the local package row whose ORIGIN_ID equals the template's origin id and
            // takes its id.
            Long packageId = packageIdMap.computeIfAbsent(
                originPackageId,
                (k) -> nodePackageRepository.getOne(NodePackageTableDef.NODE_PACKAGE.ORIGIN_ID.eq(originPackageId)).getId()
            );
            Long packageVersionId = packageVersionIdMap.computeIfAbsent(
                originPackageVersionId,
                (k) -> nodePackageVersionRepository.getOne(NodePackageVersionTableDef.NODE_PACKAGE_VERSION.ORIGIN_ID.eq(originPackageVersionId)).getId()
            );
            // The resolved ids are written into the node object in place, so they appear in the
            // template returned to the caller.
            nodeJson.put("packageId", packageId);
            nodeJson.put("packageVersionId", packageVersionId);
            return;
        });
        // Logs once for the whole template rather than once per node, and still returns the partly
        // resolved template.
        if (hasNullId.get()) {
            log.error("Some node package id is null in template {}", rawFlow.toJSONString());
        }

        return rawFlow;
    }

    /**
     * Text to image workflow generation service.
     *
     * @return workflow graphSchema
     */
    @McpTool(description = "Generate a workflow for text to image generation")
    public JSONObject generateTxt2ImgWorkflow(
        @McpToolParam(description = "model name for image generation") String model,
        @McpToolParam(description = "Prompt") String prompt,
        @McpToolParam(description = "aspect ratio for generated image") String aspectRatio,
        @McpToolParam(description = "number of images per prompt") Integer numImagesPerPrompt
    ) {
        // The text variant is image-to-image with an empty list, so the "${images}" placeholder
        // becomes [].
        return generateImg2ImgWorkflow(model, prompt, List.of(), aspectRatio, numImagesPerPrompt);
    }

    /**
     * Image to image workflow generation service.
     *
     * @return workflow graphSchema
     */
    @McpTool(description = "Generate a workflow for image to image generation")
    public JSONObject generateImg2ImgWorkflow(
        @McpToolParam(description = "model name for image generation") String model,
        @McpToolParam(description = "Prompt") String prompt,
        @McpToolParam(description = "image url list") List<String> images,
        @McpToolParam(description = "aspect ratio for generated image") String aspectRatio,
        @McpToolParam(description = "number of images per prompt") Integer numImagesPerPrompt
    ) {
        // Each call gets a freshly parsed template, so the substitutions below never alter a
        // shared object.
        JSONObject flowTemplate = getFlowTemplate("generateImgWorkflow");
        JSONObject feedPoints = flowTemplate.getJSONObject("feedPoints");
        // feedPoints is serialized with WriteNulls so that null fields survive the round trip
        // through a string and back.
        String feedPointString = feedPoints.toJSONString(JSONWriter.Feature.WriteNulls);

        // String placeholders sit inside existing quotes, so only escaped content is inserted. For
        // example, the prompt a"b becomes "a\"b", which keeps the JSON parseable; a null argument
        // becomes an empty string.
        feedPointString = feedPointString.replace("${model}", jsonStringContent(model));
        feedPointString = feedPointString.replace("${prompt}", jsonStringContent(prompt));
        feedPointString = feedPointString.replace("${aspect_ratio}", jsonStringContent(aspectRatio));
        // For number and list placeholders, the surrounding quotes are replaced as well. So
        // "${num_images_per_prompt}" with 4 becomes the JSON number 4, not the string "4".
        feedPointString = feedPointString.replace("\"${num_images_per_prompt}\"", JSON.toJSONString(numImagesPerPrompt));
        feedPointString = feedPointString.replace("\"${images}\"", JSON.toJSONString(images));
        // The reparsed object replaces only feedPoints; nodes and the rest of the template are
        // returned as resolved above.
        flowTemplate.put("feedPoints", JSON.parseObject(feedPointString));
        return flowTemplate;
    }

    /**
     * Text to video workflow generation service.
     *
     * @return workflow graphSchema
     */
    @McpTool(description = "Generate a workflow for text to video generation")
    public JSONObject generateTxt2VideoWorkflow(
        @McpToolParam(description = "model name") String model,
        @McpToolParam(description = "Prompt") String prompt,
        @McpToolParam(description = "aspect ratio for generated image") String aspectRatio,
        @McpToolParam(description = "number of videos per prompt") Integer numVideosPerPrompt
    ) {
        // Delegates with an empty list, so the video template's images placeholder becomes an
        // empty array.
        return generateImg2VideoWorkflow(model, prompt, List.of(), aspectRatio, numVideosPerPrompt);
    }

    /**
     * Image to video workflow generation service.
     *
     * @return workflow graphSchema
     */
    @McpTool(description = "Generate a workflow for image to video generation")
    public JSONObject generateImg2VideoWorkflow(
        @McpToolParam(description = "model name") String model,
        @McpToolParam(description = "Prompt") String prompt,
        @McpToolParam(description = "image url") List<String> images,
        @McpToolParam(description = "aspect ratio for generated image") String aspectRatio,
        @McpToolParam(description = "number of videos per prompt") Integer numVideosPerPrompt
    ) {
        List<String> types = List.of("first", "last");
        // A null image list is treated as empty before the images are wrapped.
        List<JSONObject> structImages = new  ArrayList<>();
        (images == null ? List.<String>of() : images).forEach(image -> {
            JSONObject structImage = new JSONObject();
            structImage.put("image", image);
            // forEach gives no index, so the list size before adding serves as the index. Images
            // are tagged alternately by position: a, b, c become first, last, first.
            structImage.put("type", types.get(structImages.size() % 2));
            structImages.add(structImage);
        });

        JSONObject flowTemplate = getFlowTemplate("generateVideoWorkflow");
        JSONObject feedPoints = flowTemplate.getJSONObject("feedPoints");
        String feedPointString = feedPoints.toJSONString(JSONWriter.Feature.WriteNulls);
        feedPointString = feedPointString.replace("${model}", jsonStringContent(model));
        feedPointString = feedPointString.replace("${prompt}", jsonStringContent(prompt));
        // The quoted placeholder is replaced with a JSON array of {image, type} objects.
        feedPointString = feedPointString.replace("\"${images}\"", JSON.toJSONString(structImages));
        feedPointString = feedPointString.replace("${aspect_ratio}", jsonStringContent(aspectRatio));
        feedPointString = feedPointString.replace("\"${num_videos_per_prompt}\"", JSON.toJSONString(numVideosPerPrompt));
        flowTemplate.put("feedPoints", JSON.parseObject(feedPointString));
        return flowTemplate;
    }

    /**
     * Returns the JSON-escaped form of value without its surrounding quotes. For example, a"b
     * becomes a\"b. Null input returns an empty string.
     */
    private static String jsonStringContent(String value) {
        if (value == null) {
            return "";
        }
        String quoted = JSON.toJSONString(value);
        return quoted.substring(1, quoted.length() - 1);
    }
}
