/*
 * Serves agent requests by choosing one of four MCPCanvasService workflow builders, based on the
 * media type and whether input images are given, then converting the JSON result into
 * GraphSchemaV2. responseAPI unwraps a response-style request and recognizes an add_workflow task.
 * It then binds that task's arguments to an AgentRequest, runs process, and wraps the result as an
 * output_task content item. The agent configuration is parsed once from the classpath when the
 * instance is constructed, and getAgentConfig returns that object unchanged.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.adapter.mcptools.MCPCanvasService;
import com.alibaba.muse.app.service.AgentService;
import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.vo.agent.AddWorkflowResponse;
import com.alibaba.muse.common.vo.agent.AgentConfigVO;
import com.alibaba.muse.common.vo.agent.AgentRequest;
import com.alibaba.muse.common.vo.agent.ResponseAPIRequest;
import com.alibaba.muse.common.vo.agent.ResponseAPIResponse;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class AgentServiceImpl implements AgentService {

    final static String AGENT_CONFIG_PATH = "config/agent.json";

    /**
     * Parsed in a field initializer, so it happens once when the bean is constructed. Every
     * getAgentConfig call returns this same instance, so a caller's changes to it are seen by
     * later callers.
     */
    private final AgentConfigVO agentConfigVO =
        JSON.parseObject(this.getClass().getClassLoader().getResourceAsStream(AGENT_CONFIG_PATH), AgentConfigVO.class);

    @Autowired
    MCPCanvasService mcpCanvasService;

    @Override
    public AgentConfigVO getAgentConfig() {
        return agentConfigVO;
    }

    @Override
    public AddWorkflowResponse process(AgentRequest request) {

        AddWorkflowResponse response = new AddWorkflowResponse();

        // getMediaType and getImageConfigs must be non-null, because they are dereferenced
        // directly. The match is exact and case-sensitive; any value other than IMAGE or VIDEO
        // returns a response with no graph schema set.
        if (request.getMediaConfig().getMediaType().equals("IMAGE")) {
            // An empty image list selects the text-only builder; any images select the image-input
            // builder.
            if (request.getImageConfigs().isEmpty()) {
                JSONObject workflow = mcpCanvasService.generateTxt2ImgWorkflow(
                    request.getMediaConfig().getModelConfig().getModelUname(),
                    request.getPrompt(),
                    request.getMediaConfig().getModelConfig().getRatioConfig(),
                    request.getMediaConfig().getModelConfig().getNumberConfig()
                );
                // fastjson binds the workflow JSON, including the resolved package ids and filled
                // feedPoints, to GraphSchemaV2.
                response.setGraphSchema(workflow.toJavaObject(GraphSchemaV2.class));
            } else {
                JSONObject workflow = mcpCanvasService.generateImg2ImgWorkflow(
                    request.getMediaConfig().getModelConfig().getModelUname(),
                    request.getPrompt(),
                    request.getImageConfigs().stream().map(AgentRequest.ImageConfig::getImageUrl).toList(),
                    request.getMediaConfig().getModelConfig().getRatioConfig(),
                    request.getMediaConfig().getModelConfig().getNumberConfig()
                );
                response.setGraphSchema(workflow.toJavaObject(GraphSchemaV2.class));
            }
        } else if (request.getMediaConfig().getMediaType().equals("VIDEO")) {
            if (request.getImageConfigs().isEmpty()) {
                JSONObject workflow = mcpCanvasService.generateTxt2VideoWorkflow(
                    request.getMediaConfig().getModelConfig().getModelUname(),
                    request.getPrompt(),
                    request.getMediaConfig().getModelConfig().getRatioConfig(),
                    request.getMediaConfig().getModelConfig().getNumberConfig()
                );
                response.setGraphSchema(workflow.toJavaObject(GraphSchemaV2.class));
            } else {
                // Image configs are sorted ascending by imageMode before their URLs are taken. The
                // first/last tagging in generateImg2VideoWorkflow therefore follows mode order,
                // not request order: the first URL after sorting is tagged first and the second is
                // tagged last.
                JSONObject workflow = mcpCanvasService.generateImg2VideoWorkflow(
                    request.getMediaConfig().getModelConfig().getModelUname(),
                    request.getPrompt(),
                    request.getImageConfigs().stream()
                        .sorted(Comparator.comparing(AgentRequest.ImageConfig::getImageMode))
                        .map(AgentRequest.ImageConfig::getImageUrl)
                        .toList(),
                    request.getMediaConfig().getModelConfig().getRatioConfig(),
                    request.getMediaConfig().getModelConfig().getNumberConfig()
                );
                response.setGraphSchema(workflow.toJavaObject(GraphSchemaV2.class));
            }
        }
        return response;
    }

    @Override
    public ResponseAPIResponse responseAPI(ResponseAPIRequest request) {
        // This method returns null, rather than throwing, when there is no input, no content, or a
        // task other than add_workflow.
        if (request.getInput() == null || request.getInput().isEmpty()) {
            return null;
        }
        // Only the first input item is examined; any later items are ignored.
        List<Map<String, Object>> content = request.getInput().get(0).getContent();
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<String, Object> firstContent = content.get(0);
        // Objects.equals tolerates missing keys, so a content item without type or input_task
        // simply fails the check and yields null.
        if (!Objects.equals(firstContent.get("type"), "input_task") || !Objects.equals(firstContent.get("input_task"), "add_workflow")) {
            return null;
        }
        // Task arguments are read from the second content item, or from the task item itself when
        // it is the only one.
        Map<String, Object> taskArgs = (Map<String, Object>) content.get(content.size() > 1 ? 1 : 0).get("task_args");
        // The argument map is serialized and reparsed so that fastjson can bind it to
        // AgentRequest's typed fields.
        AgentRequest agentRequest = JSON.parseObject(JSON.toJSONString(taskArgs), AgentRequest.class);
        AddWorkflowResponse addWorkflowResponse = process(agentRequest);
        ResponseAPIResponse responseAPIResponse = new ResponseAPIResponse();
        ResponseAPIResponse.Output output = new ResponseAPIResponse.Output();
        // The result is a single output holding a single content item of type output_task, with
        // empty annotations and logprobs lists and the workflow response embedded.
        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put("type", "output_task");
        contentMap.put("annotations", List.of());
        contentMap.put("logprobs", List.of());
        contentMap.put("output_task", addWorkflowResponse);
        output.setContent(List.of(contentMap));
        responseAPIResponse.setOutput(List.of(output));
        return responseAPIResponse;
    }

}
