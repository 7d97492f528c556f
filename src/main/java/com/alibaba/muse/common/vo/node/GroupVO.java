/*
 * One node group: its name, description, cover and member nodes.
 */
package com.alibaba.muse.common.vo.node;

import com.alibaba.muse.common.vo.NodeVO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 一个节点分组
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GroupVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupName;

    private String groupDescription;

    private String coverImage;

    /**
     * Full NodeVO objects, so each node keeps its flattened group fields as well.
     */
    private List<NodeVO> nodes;
}
