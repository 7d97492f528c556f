/*
 * Groups a flat list of nodes by group name into a NodeGroupVO, keeping the groups in the order in
 * which each group's first node appears.
 */
package com.alibaba.muse.infra.util;

import com.alibaba.muse.common.vo.NodeVO;
import com.alibaba.muse.common.vo.node.GroupVO;
import com.alibaba.muse.common.vo.node.NodeGroupVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class NodeUtil {

    public static NodeGroupVO groupNode(List<NodeVO> nodes) {
        NodeGroupVO nodeGroupVO = new NodeGroupVO();
        // LinkedHashMap keeps first-seen order. groupingBy rejects a null group name with a
        // NullPointerException, so every node needs a group name.
        Map<String, List<NodeVO>> group = nodes.stream()
                .collect(Collectors.groupingBy(NodeVO::getGroupName, LinkedHashMap::new, Collectors.toList()));
        // count is the total number of nodes across all groups, not the number of groups.
        nodeGroupVO.setCount(nodes.size());
        List<GroupVO> groups = new ArrayList<>();
        for (Map.Entry<String, List<NodeVO>> entry : group.entrySet()) {
            GroupVO groupVO = new GroupVO();
            // groupingBy never creates an empty list, so get(0) always finds a node. The group's
            // description and cover image come from that first node, and differing values on later
            // nodes in the same group are ignored.
            NodeVO nodeVO = entry.getValue().get(0);
            groupVO.setGroupName(nodeVO.getGroupName());
            groupVO.setGroupDescription(nodeVO.getGroupDescription());
            groupVO.setCoverImage(nodeVO.getGroupCoverImage());
            groupVO.setNodes(entry.getValue());
            groups.add(groupVO);
        }
        nodeGroupVO.setGroups(groups);
        return nodeGroupVO;
    }

}
