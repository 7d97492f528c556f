/*
 * Declares the agent operations: reading the agent configuration, building a workflow graph from
 * an agent request, and answering a response-style request that carries such a workflow task.
 */
package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.agent.AddWorkflowResponse;
import com.alibaba.muse.common.vo.agent.AgentConfigVO;
import com.alibaba.muse.common.vo.agent.AgentRequest;
import com.alibaba.muse.common.vo.agent.ResponseAPIRequest;
import com.alibaba.muse.common.vo.agent.ResponseAPIResponse;

public interface AgentService {
    AgentConfigVO getAgentConfig();

    AddWorkflowResponse process(AgentRequest request);

    ResponseAPIResponse responseAPI(ResponseAPIRequest request);
}
