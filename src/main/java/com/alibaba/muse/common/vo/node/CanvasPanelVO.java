/*
 * Serializable panel of selectable nodes for the canvas sidebar, combining the user's favourite
 * nodes with node packages whose versions carry grouped nodes.
 */
package com.alibaba.muse.common.vo.node;

import com.alibaba.muse.common.vo.NodePackageVO;
import com.alibaba.muse.common.vo.NodeVO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 画布侧边栏可供选择的节点
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CanvasPanelVO implements Serializable {

    /**
     * Needed because the class implements Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 收藏的节点
     */
    private List<NodeVO> favoriteNodes;

    /**
     * 节点包，versions 中的版本带 nodeGroupVO
     */
    private List<NodePackageVO> nodePackages;
}
