/*
 * Builds a request virtual node from a view node, copying only node id, node type and input edges;
 * null input gives null output.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.vo.predict.client.RunGraphRequestV2;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphHelperImpl implements GraphHelper {

    @Override
    public RunGraphRequestV2.VirtualNode toRequestVirtualNode(GraphSchemaV2.ViewNode viewNode) {
        if (viewNode == null) {
            return null;
        }

        RunGraphRequestV2.VirtualNode virtualNode = new RunGraphRequestV2.VirtualNode();

        virtualNode.setNodeId(viewNode.getNodeId());
        virtualNode.setNodeType(viewNode.getNodeType());
        Map<String, String> map = viewNode.getInputEdges();
        if (map != null) {
            // A fresh LinkedHashMap keeps the source map's iteration order and stops the two nodes
            // from sharing the map; a null edge map leaves the field unset.
            virtualNode.setInputEdges(new LinkedHashMap<String, String>(map));
        }

        return virtualNode;
    }
}
