/*
 * Nodes sorted into groups, with a total count.
 */
package com.alibaba.muse.common.vo.node;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 按分组归类的节点
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NodeGroupVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 节点总数（不是分组数）
     */
    private Integer count;

    /**
     * The count above sums the nodes across all these groups; it is not the number of groups.
     */
    private List<GroupVO> groups;
}
