package com.alibaba.muse.app.service;

import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.enums.ExportMode;
import com.alibaba.muse.common.vo.CanvasVO;
import com.alibaba.muse.common.vo.canvas.AsyncRunResp;
import com.alibaba.muse.common.vo.canvas.CanvasQuery;
import com.mybatisflex.core.paginate.Page;

/**
 * <p>
 * 画布(一套工作流 & 节点配置) 服务类
 * </p>
 *
 */
public interface CanvasService {

    /**
     * Creates a canvas from the given VO and returns the resulting canvas.
     */
    CanvasVO create(CanvasVO canvasVO);

    /**
     * 画布列表
     */
    Page<CanvasVO> list(CanvasQuery canvasQuery);

    /**
     * 异步执行画布 - 出图
     */
    AsyncRunResp run(Long id, String cookie, Integer maxCacheSize);

    /**
     * 导入 - 流程图
     */
    CanvasVO importFlow(String path);

    /**
     * Imports the workflow version with workflowVersionId as a new canvas. ignoreWarning lets the
     * import go on when models are missing.
     */
    CanvasVO importLib(Long workflowVersionId, Boolean ignoreWarning);

    /**
     * 画布对象转 json
     */
    GraphSchemaV2 convert(Long id);

    GraphSchemaV2 exportGraphSchema(GraphSchemaV2 canvasGraph, ExportMode exportMode);

    /**
     * Overload of exportGraphSchema that also takes cookie.
     */
    GraphSchemaV2 exportGraphSchema(GraphSchemaV2 canvasGraph, ExportMode exportMode, String cookie);

    GraphSchemaV2 importGraphSchema(GraphSchemaV2 canvasGraph, Boolean ignoreWarning);

    CanvasVO getById(Long id, Boolean force);

    /**
     * 导入 - 工作流
     */
    CanvasVO importWorkflow(Long workflowId);
}
