/*
 * Declares filling in a NodeVO in place and building the canvas node selection panel.
 */
package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.NodeVO;
import com.alibaba.muse.common.vo.node.CanvasPanelVO;

public interface NodeService {

    void fillNodeVO(NodeVO nodeVO);

    /**
     * 廊图侧编编排 可供选择的 节点列表
     */
    CanvasPanelVO canvasPanel();

}
