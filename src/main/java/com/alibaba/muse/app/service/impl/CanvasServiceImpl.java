/*
 * Manages canvases, each a stored graph of nodes, feed points and fetch points, and moves that
 * graph between local storage, a run queue and the shop/library. Running a canvas turns its
 * enabled nodes into a request with one worker entry per node. It saves a queued predict record
 * first, so that the record's id can become the session id, and then saves a predict task that
 * carries the serialized request. Exporting works on a deep copy of the graph: it swaps in origin
 * ids, may upload http images through OSS, and raises BlockException or WarningException depending
 * on the mode. Importing does the reverse and can raise the same exceptions. Opening a canvas
 * rewrites image URLs, model paths and package version ids in memory, and reports newer package
 * versions and missing downloads through extraInfo.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.muse.app.service.CanvasService;
import com.alibaba.muse.app.service.NodeService;
import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.enums.ExportMode;
import com.alibaba.muse.common.enums.PredictMode;
import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.exception.BlockException;
import com.alibaba.muse.common.exception.WarningException;
import com.alibaba.muse.common.helper.CanvasHelper;
import com.alibaba.muse.common.helper.GraphHelper;
import com.alibaba.muse.common.helper.NodeHelper;
import com.alibaba.muse.common.persistence.entity.CanvasDO;
import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.persistence.entity.table.CanvasTableDef;
import com.alibaba.muse.common.persistence.entity.table.EnvTableDef;
import com.alibaba.muse.common.persistence.entity.table.ModelVersionTableDef;
import com.alibaba.muse.common.persistence.entity.table.NodePackageTableDef;
import com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef;
import com.alibaba.muse.common.persistence.entity.table.NodeTableDef;
import com.alibaba.muse.common.vo.CanvasVO;
import com.alibaba.muse.common.vo.NodeVO;
import com.alibaba.muse.common.vo.canvas.AsyncRunResp;
import com.alibaba.muse.common.vo.canvas.CanvasQuery;
import com.alibaba.muse.common.vo.canvas.NodePkgBrief;
import com.alibaba.muse.common.vo.canvas.RequireDownloadResource;
import com.alibaba.muse.common.vo.img.ImgLibLocalCreateVO;
import com.alibaba.muse.common.vo.predict.client.RunGraphRequestV2;
import com.alibaba.muse.infra.repository.CanvasRepository;
import com.alibaba.muse.infra.repository.EnvRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.alibaba.muse.infra.repository.PredictTaskRepository;
import com.alibaba.muse.infra.repository.WorkflowRepository;
import com.alibaba.muse.infra.repository.WorkflowVersionRepository;
import com.alibaba.muse.infra.util.AliyunOssUtil;
import com.alibaba.muse.infra.util.JACKSON;
import com.alibaba.muse.infra.util.ModelMetaUtil;
import com.alibaba.muse.infra.util.MuseUrlTypeHandler;
import com.alibaba.muse.infra.util.PackageVersionUtil;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;
import com.mybatisflex.core.paginate.Page;
import com.mybatisflex.core.query.QueryWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Holds no per-request state; apart from the injected beans and the property value, the only field
 * is the URL handler, which all calls share.
 */
@Service
@Slf4j
public class CanvasServiceImpl implements CanvasService {

    @Autowired
    CanvasRepository canvasRepository;
    @Autowired
    ModelVersionRepository modelVersionRepository;
    @Autowired
    ModelRepository modelRepository;
    @Autowired
    PredictRecordRepository predictRecordRepository;
    @Autowired
    PredictTaskRepository predictTaskRepository;
    @Autowired
    EnvRepository envRepository;
    @Autowired
    NodePackageRepository nodePackageRepository;
    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;
    @Autowired
    SpringConfigUtil springConfigUtil;
    @Autowired
    WorkflowVersionRepository workflowVersionRepository;
    @Autowired
    WorkflowRepository workflowRepository;
    /**
     * Self-reference resolved lazily. importFlow, importLib and importWorkflow call create through
     * it rather than through this, so any Spring proxy behaviour declared for create also applies
     * to those calls.
     */
    @Autowired
    @Lazy // 避免循环依赖
    CanvasService canvasService;
    @Autowired
    NodeRepository nodeRepository;
    @Autowired
    AliyunOssUtil aliyunOssUtil;
    @Autowired
    NodeService nodeService;

    /**
     * Base address put in front of the image-library callback path in run, read from the
     * server.url property.
     */
    @Value("${server.url}")
    String serverUrl;

    MuseUrlTypeHandler museUrlTypeHandler = new MuseUrlTypeHandler();

    /**
     * Saves first because the default name needs the generated id: an unnamed canvas that gets id
     * 42 is renamed 新建工作流(42) by a second update.
     */
    @Override
    public CanvasVO create(CanvasVO canvasVO) {
        CanvasDO canvasDO = CanvasHelper.INSTANCE.toDO(canvasVO);
        canvasRepository.save(canvasDO);

        String name = "新建工作流(%s)";
        // isEmpty treats both null and "" as missing, so only those get the default name; a name
        // made of spaces is kept as given.
        if (StringUtils.isEmpty(canvasVO.getName())) {
            canvasDO.setName(String.format(name, canvasDO.getId()));
            canvasRepository.updateById(canvasDO);
        }
        // Re-read after the optional rename so the returned VO reflects the stored row rather than
        // the in-memory object.
        canvasDO = canvasRepository.getById(canvasDO.getId());
        return CanvasHelper.INSTANCE.toVO(canvasDO);
    }

    @Override
    public Page<CanvasVO> list(CanvasQuery canvasQuery) {
        // Pages by the query's page number and size, filters names with LIKE on searchKey, and
        // orders by the given column and direction; page.map converts each row to a VO.
        Page<CanvasDO> page = canvasRepository.page(
                Page.of(canvasQuery.getPageQuery().getPageNumber(), canvasQuery.getPageQuery().getPageSize()),
                new QueryWrapper().where(CanvasTableDef.CANVAS.NAME.like(canvasQuery.getSearchKey()))
                        .orderBy(canvasQuery.getOrderKey(), canvasQuery.getOrderAsc())
        );
        return page.map(CanvasHelper.INSTANCE::toVO);
    }

    /**
     * Builds and queues a run without executing it, and returns only the predict task id. All node
     * checks come before anything is saved, so a missing environment or package throws with no
     * record or task written.
     */
    @Override
    public AsyncRunResp run(Long id, String cookie, Integer maxCacheSize) {
        log.info("trace: get front request");
        // An unknown id fails with a plain RuntimeException before any package lookup.
        CanvasDO canvasDO = canvasRepository.getById(id);
        if (canvasDO == null) {
            throw new RuntimeException("canvas not found");
        }
        // 设置PredictRecord
        PredictRecordDO predictRecordDO = new PredictRecordDO();
        predictRecordDO.setPredictMode(PredictMode.WORKFLOW.name());
        // The record stores the canvas graph as it is, disabled nodes included, while the task
        // input built below holds only the enabled nodes.
        predictRecordDO.setPredictRequest(JSON.toJSONString(canvasDO.getGraphSchema()));
        predictRecordDO.setPredictStatus(PredictStatus.QUEUEING.name());
        // 新建PredictTask
        PredictTaskDO predictTaskDO = new PredictTaskDO();
        // 设置predictTask输入
        RunGraphRequestV2 runGraphRequest = new RunGraphRequestV2();

        // Disabled nodes are dropped by the filter below and never reach the request; the filter
        // unboxes each node's enable flag, so every node needs a non-null value.
        GraphSchemaV2 graphSchema = canvasDO.getGraphSchema();
        // 禁用节点处理
        List<GraphSchemaV2.ViewNode> nodeList = graphSchema.getNodes().values().stream()
                .filter(GraphSchemaV2.ViewNode::getEnable)
                .toList();
        // One id per package version, even when several nodes share it, so each of the two batch
        // queries below fetches a given version or environment only once.
        List<Long> packageVersionIdList = nodeList.stream()
                .map(GraphSchemaV2.ViewNode::getPackageVersionId)
                .distinct()
                .toList();
        // Keyed by version id; an id with no row is simply absent from the map and is then caught
        // by the null check in the loop.
        Map<Long, NodePackageVersionDO> nodePackageMap = nodePackageVersionRepository.listByIds(packageVersionIdList).stream()
                .collect(Collectors.toMap(NodePackageVersionDO::getId, e -> e));
        // Keyed by package version id; Collectors.toMap throws IllegalStateException if two
        // environment rows share one package version id.
        Map<Long, EnvDO> envMap = envRepository.list(EnvTableDef.ENV.PACKAGE_VERSION_ID.in(packageVersionIdList)).stream()
                .collect(Collectors.toMap(EnvDO::getPackageVersionId, e -> e));
        Map<String, RunGraphRequestV2.VirtualNode> requestNodes = new HashMap<>();
        List<RunGraphRequestV2.WorkerArg> workerArgs = new ArrayList<>();
        for (GraphSchemaV2.ViewNode node : nodeList) {
            RunGraphRequestV2.VirtualNode runNode = GraphHelper.INSTANCE.toRequestVirtualNode(node);
            EnvDO envDO = envMap.get(node.getPackageVersionId());
            NodePackageVersionDO nodePackageVersionDO = nodePackageMap.get(node.getPackageVersionId());
            // Nodes from muse/flowra-nodes borrow whichever environment and package version each
            // map yields first. They therefore need at least one other enabled node whose package
            // resolves; with none, orElseThrow fails the run.
            if ("muse/flowra-nodes".equals(node.getPackageUname())) {
                envDO = envMap.values().stream().findFirst()
                        .orElseThrow(() -> new RuntimeException("不存在有效环境"));
                nodePackageVersionDO = nodePackageMap.values().stream().findFirst()
                        .orElseThrow(() -> new RuntimeException("不存在有效节点包"));
            }
            // Reached when a node's package version or its environment row is missing; the whole
            // run is rejected, and the message names the version id.
            if (envDO == null || nodePackageVersionDO == null) {
                throw new RuntimeException("工作流依赖节点包版本ID" + node.getPackageVersionId() + "所属环境ENV不存在或已被删除");
            }
            // 设置env参数
            RunGraphRequestV2.WorkerArg workerArg = new RunGraphRequestV2.WorkerArg();
            Map<String, Object> environ = new HashMap<>();
            // PYTHONPATH lists the package path before the environment path, joined by the
            // platform separator (':' on Unix-like systems, ';' on Windows), so Python finds
            // package modules ahead of same-named environment modules.
            environ.put("PYTHONPATH", "%s%s%s".formatted(nodePackageVersionDO.getPath(), File.pathSeparator, envDO.getPath()));
            // The worker name has the form <env name>_<env version>, so all nodes in one
            // environment carry the same worker name.
            workerArg.setName(envDO.getName() + "_" + envDO.getVersion());

            // 如果节点包设置的debug调试配置（端口）处于开启状态
            if (nodePackageVersionDO.getDebugPort() > 0) {
                workerArg.setUri("""
                http://127.0.0.1:%s""".formatted(nodePackageVersionDO.getDebugPort()));
            } else {
                // Otherwise the worker is launched with the interpreter that springConfigUtil
                // returns for the environment's Python version, along with the PYTHONPATH built
                // above.
                workerArg.setExecutable(springConfigUtil.getPythonPathByVersion(envDO.getPythonVersion()))
                        .setEnviron(environ);
            }
            workerArgs.add(workerArg);

            // 节点构造
            runNode.setWorkerName(workerArg.getName());
            // Keyed by node id; if two enabled nodes shared an id, only the later one would
            // remain.
            requestNodes.put(runNode.getNodeId(), runNode);
        }
        // Saved only after every node has passed the checks, and before the request is finished,
        // because the generated record id becomes the session id.
        predictRecordRepository.save(predictRecordDO);
        runGraphRequest.setSessId(predictRecordDO.getId().toString());
        runGraphRequest.setFeedPoints(graphSchema.getFeedPoints());
        runGraphRequest.setFetchPoints(graphSchema.getFetchPoints());
        runGraphRequest.setNodes(requestNodes);
        // distinct() collapses worker entries that WorkerArg.equals treats as equal, so nodes
        // sharing an environment can end up with one worker entry.
        runGraphRequest.setWorkerArgs(workerArgs.stream().distinct().toList());
        // Session context for the run: the caller's cookie, the cache limit as given (possibly
        // null), and a description of the callback that saves generated media.
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("cookie", cookie);
        ctx.put("max_cache_size", maxCacheSize);
        RunGraphRequestV2.LibSaveCallBack libSaveCallBack = new RunGraphRequestV2.LibSaveCallBack();
        ImgLibLocalCreateVO imgLibLocalCreateVO = new ImgLibLocalCreateVO();
        imgLibLocalCreateVO.setSourceType("generate");
        // url and name, together with the mediaType added below, are stored as literal ${...}
        // placeholder text; nothing in this method fills them in.
        imgLibLocalCreateVO.setUrl("${url}");
        imgLibLocalCreateVO.setName("${name}");
        // Round-trips the VO through JSON to get a mutable map of its properties, so that an extra
        // mediaType key can be added beside them.
        Map<String, Object> body = JSON.parseObject(JSON.toJSONString(imgLibLocalCreateVO), Map.class);
        body.put("mediaType", "${mediaType}");
        // The callback is a POST to this server's imageMedia create endpoint, with an empty header
        // map.
        libSaveCallBack.setUrl(serverUrl + "/api/v1/imageMedia/create").setMethod("POST")
                .setHeaders(new HashMap<>())
                .setBody(body);
        ctx.put("lib_save_callback", libSaveCallBack);
        runGraphRequest.setSessCtx(new RunGraphRequestV2.SessCtx(ctx));
        // The whole request, session context included, becomes the task input; the task links back
        // to the record by its id and starts in QUEUEING, like the record.
        predictTaskDO.setPredictInput(JACKSON.toJSONString(runGraphRequest));
        predictTaskDO.setPredictStatus(PredictStatus.QUEUEING.name());
        predictTaskDO.setPredictRecordId(predictRecordDO.getId());
        predictTaskRepository.save(predictTaskDO);
        log.info("trace: save predict task");

        // Only the task id is returned; the record id reaches the run only as the session id
        // inside the stored input.
        return new AsyncRunResp(predictTaskDO.getId());
    }

    @Override
    public CanvasVO importFlow(String path) {
        File file = new File(path);
        // A missing path fails before any read; a directory passes this check but fails in the
        // read, and the catch then reports it as a format error.
        if (!file.exists()) {
            throw new RuntimeException("要导入的文件不存在");
        }
        CanvasVO canvasVO = null;
        try {
            // Files.readString decodes the whole file as UTF-8 before fastjson2 parses it into a
            // CanvasVO.
            canvasVO = JSON.parseObject(Files.readString(file.toPath()), CanvasVO.class);
        } catch (Exception e) {
            throw new RuntimeException("文件格式错误: " + e.getMessage());
        }
        // Clearing the id and both timestamps makes create insert a new canvas instead of keeping
        // the values from the exported file; an empty name still gets the default name.
        canvasVO.setId(null);
        canvasVO.setGmtCreate(null);
        canvasVO.setGmtModified(null);
        return canvasService.create(canvasVO);
    }

    /**
     * 把商店/资料库的工作流导入到本地
     * @param ignoreWarning 忽略warning
     */
    @Override
    public CanvasVO importLib(Long workflowVersionId, Boolean ignoreWarning) {
        // An unknown version id fails at once, before the workflow lookup.
        WorkflowVersionDO workflowVersionDO = workflowVersionRepository.getById(workflowVersionId);
        if (workflowVersionDO == null) {
            throw new RuntimeException("workflow version not found");
        }
        WorkflowDO workflowDO = workflowRepository.getById(workflowVersionDO.getWorkflowId());
        CanvasVO canvasVO = new CanvasVO();
        // The canvas name has the form <workflow name>:<version name>, for example Portrait:v2.
        canvasVO.setName(workflowDO.getName() + ":" + workflowVersionDO.getVersionName());
        // importGraphSchema may throw BlockException for missing packages or, when ignoreWarning
        // is false, WarningException for model gaps; either one stops the import before any canvas
        // is created.
        canvasVO.setGraphSchema(importGraphSchema(workflowVersionDO.getGraphSchema(), ignoreWarning));
        // The first cover image becomes the canvas cover; an empty list gives null.
        canvasVO.setCoverImage(workflowVersionDO.getCoverImages().stream().findFirst().orElse(null));
        return canvasService.create(canvasVO);
    }

    @Override
    public GraphSchemaV2 convert(Long id) {
        CanvasDO canvasDO = canvasRepository.getById(id);
        if (canvasDO == null) {
            throw new RuntimeException("canvas not found");
        }
        // Shop-mode export with an empty cookie. The stored graph is not changed, because
        // exportGraphSchema works on a copy.
        return exportGraphSchema(canvasDO.getGraphSchema(), ExportMode.SHOP);
    }

    /**
     * 导出工作流
     * BLOCK 工作流依赖节点包未上传到商店, 无法导出
     * WARNING 工作流依赖模型未上传到商店, 导出后将丢失模型信息
     */
    @Override
    public GraphSchemaV2 exportGraphSchema(GraphSchemaV2 graphSchema, ExportMode exportMode) {
        // Delegates with an empty cookie, which is then passed to each OSS upload.
        return this.exportGraphSchema(graphSchema, exportMode, "");
    }

    /**
     * 导出工作流
     * BLOCK 工作流依赖节点包未上传到商店, 无法导出
     * WARNING 工作流依赖模型未上传到商店, 导出后将丢失模型信息
     */
    @Override
    public GraphSchemaV2 exportGraphSchema(GraphSchemaV2 graphSchema, ExportMode exportMode, String cookie) {
        // Serialising with WriteNulls and parsing back gives a detached deep copy that keeps
        // null-valued properties, so none of the rewrites below touch the caller's graph.
        GraphSchemaV2 graphExportSchema = JSON.parseObject(JSON.toJSONString(graphSchema,
                JSONWriter.Feature.WriteNulls), GraphSchemaV2.class);

        // 检查工作流依赖的节点包是否未上传到商店
        Map<Long, String> requireUploadNodePkgs = new HashMap<>();
        // Each node is matched to a local package version by local id or by origin id. It is then
        // stamped with origin ids and redundant package details, so an importer can find the
        // package again.
        graphExportSchema.getNodes().values().forEach(node -> {
            String uname = node.getPackageUname();
            // muse/flowra-nodes nodes are skipped entirely: they keep their ids and never count as
            // needing upload.
            if ("muse/flowra-nodes".equals(uname)) {
                return;
            }
            // The OR condition matches a row by either the node's local version id or its origin
            // version id.
            NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getOne(NodePackageVersionTableDef.NODE_PACKAGE_VERSION.ID.eq(node.getPackageVersionId())
                    .or(NodePackageVersionTableDef.NODE_PACKAGE_VERSION.ORIGIN_ID.eq(node.getOriginPackageVersionId())));
            if (nodePackageVersionDO == null) {
                throw new RuntimeException("工作流graphSchema依赖节点包版本ID" + node.getPackageVersionId() + "未不存在或已被删除, 无法导出到商店/资料库");
            }
            NodePackageDO nodePackageDO = nodePackageRepository.getOne(NodePackageTableDef.NODE_PACKAGE.ID.eq(node.getPackageId())
                    .or(NodePackageTableDef.NODE_PACKAGE.ORIGIN_ID.eq(node.getOriginPackageId())));

            // If the matched version has a null origin id, it was not obtained from the shop, and
            // the check below marks its package as needing upload.
            node.setOriginPackageVersionId(nodePackageVersionDO.getOriginId());
            node.setOriginPackageId(nodePackageDO.getOriginId());
            // 以下是冗余信息
            node.setPackageBuildId(nodePackageVersionDO.getBuildId());
            node.setPackageName(nodePackageDO.getName());
            node.setPackageUname(nodePackageDO.getUname());
            node.setPackageVersion(nodePackageVersionDO.getVersionName());

            // 冗余
            NodeDO nodeDO = nodeRepository.getOne(NodeTableDef.NODE.PACKAGE_VERSION_ID.eq(node.getPackageVersionId())
                    .and(NodeTableDef.NODE.TYPE.eq(node.getNodeType())));
            // The node type must exist in the node's package version; this lookup uses the node's
            // own version id, not the id of the matched row.
            if (nodeDO == null) {
                throw new RuntimeException("工作流graphSchema依赖节点类型" + node.getNodeType() + "以及节点包" + node.getPackageVersionId() + "不存在或已被删除");
            }
            node.setNodeDescription(nodeDO.getDescription());

            // Keyed by local version id, so several nodes on one package version add a single
            // entry; the value has the form <package name>:<version>.
            if (node.getOriginPackageVersionId() == null) {
                requireUploadNodePkgs.put(node.getPackageVersionId(), node.getPackageName() + ":" + node.getPackageVersion());
            }
        });

        // 检查工作流依赖的模型是否未上传到商店
        Map<Long, String> requireUploadModels = new HashMap<>();
        // Model metadata keyed by feed-point key. Each entry's path is cleared, and when its model
        // version exists locally, the feed point is replaced with processed metadata that carries
        // the origin ids.
        Map<String, GraphSchemaV2.ModelMeta> modelMetas = GraphHelper.extractModelMetas(graphExportSchema);
        for (Map.Entry<String, GraphSchemaV2.ModelMeta> entry : modelMetas.entrySet()) {
            String feedPointKey = entry.getKey();
            GraphSchemaV2.ModelMeta modelMeta = entry.getValue();
            try {
                ModelVersionDO modelVersionDO = modelVersionRepository.getById(modelMeta.getModelVersionId());
                modelMeta.setPath(null);
                // A model version not found locally is neither written back into the feed points
                // nor reported as needing upload.
                if (modelVersionDO != null) {
                    ModelDO modelDO = modelRepository.getById(modelVersionDO.getModelId());
                    modelMeta.setOriginModelVersionId(modelVersionDO.getOriginId());
                    modelMeta.setOriginModelId(modelDO.getOriginId());

                    // 替换graphSchema model_id => origin_model_id, model_version_id => origin_model_version_id
                    graphExportSchema.getFeedPoints().put(feedPointKey, ModelMetaUtil.processModelMeta(modelMeta));

                    // Only a local model without an origin model id counts as needing upload; it
                    // is keyed by its local model version id.
                    if (modelMeta.getOriginModelId() == null) {
                        requireUploadModels.put(modelMeta.getModelVersionId(), modelMeta.getModelName());
                    }
                }
            } catch (Exception e) {
                // A failure on one entry, such as a missing parent model row, is logged, and the
                // loop moves on to the next feed point.
                log.info("modelMeta parse error: " + modelMeta + e.getMessage());
            }
        }

        // 上传图片inputPoints、输出节点到oss（换成外网可访问的地址）
        Map<String, Object> images = GraphHelper.extractImages(graphExportSchema);
        // LOCAL export keeps image URLs as they are; every other mode uploads http images.
        if (exportMode != ExportMode.LOCAL && !images.isEmpty()) {
            for (Map.Entry<String, Object> entry : images.entrySet()) {
                String feedPointKey = entry.getKey();
                Object varValue = entry.getValue();
                if (varValue instanceof String url && url.startsWith("http://")) {
                    url = museUrlTypeHandler.processNullableUrl(url);
                    String httpsUrl = aliyunOssUtil.uploadToOss(url, cookie);
                    if (graphExportSchema.getFeedPoints().containsKey(feedPointKey)) {
                        graphExportSchema.getFeedPoints().put(feedPointKey, httpsUrl);
                    }
                    if (graphExportSchema.getPropagatePoints().containsKey(feedPointKey)) {
                        graphExportSchema.getPropagatePoints().put(feedPointKey, httpsUrl);
                    }
                } else if (varValue instanceof List<?> urls){
                    List<Object> httpsUrls = new ArrayList<>();
                    for (Object rawUrl : urls) {
                        if (rawUrl instanceof String listUrl && listUrl.startsWith("http://")) {
                            listUrl = museUrlTypeHandler.processNullableUrl(listUrl);
                            String httpsUrl = aliyunOssUtil.uploadToOss(listUrl, cookie);
                            httpsUrls.add(httpsUrl);
                        } else {
                            // Other entries stay in the list as they are.
                            httpsUrls.add(rawUrl);
                        }
                    }
                    // An empty list gives an empty result and leaves both maps unchanged.
                    if (!httpsUrls.isEmpty()) {
                        if (graphExportSchema.getFeedPoints().containsKey(feedPointKey)) {
                            graphExportSchema.getFeedPoints().put(feedPointKey, httpsUrls);
                        }
                        if (graphExportSchema.getPropagatePoints().containsKey(feedPointKey)) {
                            graphExportSchema.getPropagatePoints().put(feedPointKey, httpsUrls);
                        }
                    }
                }
            }
        }

        // Checks run only after the copy is fully rewritten and the images are uploaded. SHOP
        // blocks on packages not from the shop and otherwise warns on such models; SHOP_FORCE
        // blocks only on packages; any other non-LOCAL mode returns without checks.
        if (exportMode != ExportMode.LOCAL) {
            if (exportMode == ExportMode.SHOP) {
                if (!requireUploadNodePkgs.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("以下节点包未上传到商店中, 当前工作流无法导出到商店/资料库\n");
                    for (Map.Entry<Long, String> entry : requireUploadNodePkgs.entrySet()) {
                        stringBuilder.append("节点包名称-").append(entry.getValue()).append("节点包id-").append(entry.getKey()).append("\n");
                    }
                    // The block comes first: when both packages and models need upload, only the
                    // package list is reported.
                    throw new BlockException(stringBuilder.toString());
                } else if (!requireUploadModels.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("以下模型未上传到商店中, 导出到商店/资料库后工作流模型信息会丢失\n");
                    for (Map.Entry<Long, String> entry : requireUploadModels.entrySet()) {
                        stringBuilder.append("模型名称-").append(entry.getValue()).append("模型id-").append(entry.getKey()).append("\n");
                    }
                    // The warning lists each model as its name and then its id, one per line;
                    // SHOP_FORCE skips this warning and returns the copy.
                    throw new WarningException(stringBuilder.toString());
                }
            } else if (exportMode == ExportMode.SHOP_FORCE) {
                if (!requireUploadNodePkgs.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("以下节点包未上传到商店中, 当前工作流无法导出到商店/资料库\n");
                    for (Map.Entry<Long, String> entry : requireUploadNodePkgs.entrySet()) {
                        stringBuilder.append("节点包名称-").append(entry.getValue()).append("节点包id-").append(entry.getKey()).append("\n");
                    }
                    throw new BlockException(stringBuilder.toString());
                }
            }
        }

        // The returned copy has origin ids set, model paths cleared and, outside LOCAL, http
        // images replaced by upload results.
        return graphExportSchema;
    }

    /**
     * 导入工作流
     * BLOCK 工作流依赖节点包未下载, 请手动下载后再次尝试导入
     * WARNING 本地缺少以下模型, 画布打开后会缺失部分模型信息
     */
    @Override
    public GraphSchemaV2 importGraphSchema(GraphSchemaV2 graphExportSchema, Boolean ignoreWarning) {
        // 1. 检查工作流依赖的节点包是否存在, 不存在则提示到商店自行下载节点包后再次导入
        Map<Long, String> requireDownloadPackages = new HashMap<>();
        // Works on the passed graph in place: package version ids and model feed points are
        // rewritten on the caller's object, even if an exception is thrown later.
        graphExportSchema.getNodes().values().forEach(node -> {
            // 如果可以通过originPackageVersionId查询到本地节点包版本, 则重写packageVersionId; originPackageVersionId为null时校验packageVersionId是否存在
            Long originPackageVersionId = node.getOriginPackageVersionId();
            // With an origin id, the node is re-pointed to the local version that was downloaded
            // from that origin. With no local match, it is collected for the block message instead
            // of failing at once.
            if (originPackageVersionId != null) {
                NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getOne(NodePackageVersionTableDef.NODE_PACKAGE_VERSION.ORIGIN_ID.eq(node.getOriginPackageVersionId()));
                if (nodePackageVersionDO != null) {
                    node.setPackageVersionId(nodePackageVersionDO.getId());
                } else {
                    requireDownloadPackages.put(originPackageVersionId, node.getPackageName() + ":" + node.getPackageVersion());
                    log.error("originPackageVersionId not found: " + originPackageVersionId);
                }
            } else {
                // Without an origin id, the graph must already refer to an existing local version;
                // a missing one fails at once with a RuntimeException, before any model check.
                Long packageVersionId = node.getPackageVersionId();
                NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getById(packageVersionId);
                if (nodePackageVersionDO == null) {
                    throw new RuntimeException("工作流依赖节点包" + node.getPackageName() + ":" + node.getPackageVersion() + "不存在或者已被删除, 无法导入");
                }
            }
        });

        // 2. 检查工作流依赖的模型是否存在, 不存在则提示并降级处理
        Map<Long, String> requireDownloadModels = new HashMap<>();
        Map<Long, String> missingModels = new HashMap<>();
        // Model entries are resolved by origin version id. A local match sets the local version id
        // and path; otherwise the node's modelInfo is removed and its feed point is dropped.
        Map<String, GraphSchemaV2.ModelMeta> modelMetas = GraphHelper.extractModelMetas(graphExportSchema);
        for (Map.Entry<String, GraphSchemaV2.ModelMeta> entry : modelMetas.entrySet()) {
            String feedPointKey = entry.getKey();
            GraphSchemaV2.ModelMeta modelMeta = entry.getValue();
            try {
                Long originModelVersionId = modelMeta.getOriginModelVersionId();
                if (originModelVersionId != null) {
                // 如果有origin_model_version_id, 则替换modelMeta的modelVersionId, 并从ModelVersionDO用version的path覆盖
                    ModelVersionDO modelVersionDO = modelVersionRepository.getOne(ModelVersionTableDef.MODEL_VERSION.ORIGIN_ID.eq(originModelVersionId));
                    if (modelVersionDO != null) {
                        modelMeta.setModelVersionId(modelVersionDO.getId());
                        modelMeta.setPath(modelVersionDO.getPath());
                    } else {
                        // 找不到对应的本地模型, 记录提示信息并清空对应节点的模型信息
                        requireDownloadModels.put(originModelVersionId, modelMeta.getModelName());
                        modelMeta = null;
                        // The node id is the part of the key before the first dot, so key 7.model
                        // gives node 7; a key with no dot uses the whole key.
                        String nodeId = feedPointKey.split("\\.")[0];
                        GraphSchemaV2.ViewNode nodeDef = graphExportSchema.getNodes().get(nodeId);
                        nodeDef.getFrontExtra().remove("modelInfo");
                        log.error("originModelVersionId not found: " + originModelVersionId);
                    }
                } else {
                    // 如果没有origin_model_version_id, 则清空对应节点的模型信息, 需要用户手动选择替换为本地模型
                    missingModels.put(modelMeta.getModelVersionId(), modelMeta.getModelName());
                    // A model without an origin id cannot be matched locally, so it is reported
                    // under its old local id and, like an unmatched model, loses its modelInfo and
                    // its feed point.
                    modelMeta = null;
                    String nodeId = feedPointKey.split("\\.")[0];
                    GraphSchemaV2.ViewNode nodeDef = graphExportSchema.getNodes().get(nodeId);
                    nodeDef.getFrontExtra().remove("modelInfo");
                }

                // Both unmatched paths set modelMeta to null, so their feed points are removed; a
                // matched entry is written back in processed form.
                if (modelMeta == null) {
                    // 如果不存在本地模型, 则移除对应的feedPoint
                    graphExportSchema.getFeedPoints().remove(feedPointKey);
                } else {
                    // 如果有本地模型, 则替换模型路径等信息, 以便画布打开后复用本地模型
                    graphExportSchema.getFeedPoints().put(feedPointKey, ModelMetaUtil.processModelMeta(modelMeta));
                }
            } catch (Exception e) {
                // A failing entry is logged and left as it was, and the loop goes on.
                log.error("modelMeta parse error: " + e.getMessage());
            }
        }

        // Missing packages block even when ignoreWarning is true, and this check comes before any
        // model warning.
        if (!requireDownloadPackages.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("缺少以下节点包, 无法导入, 请手动下载后再次尝试导入\n");
            for (Map.Entry<Long, String> entry : requireDownloadPackages.entrySet()) {
                stringBuilder.append("节点包名称-").append(entry.getValue()).append("节点包id-").append(entry.getKey()).append("\n");
            }
            throw new BlockException(stringBuilder.toString());
        }

        // Both model lists are reported together in one WarningException; with ignoreWarning true,
        // the graph is returned despite the model gaps.
        if (!ignoreWarning) {
            StringBuilder stringBuilder = new StringBuilder();
            if (!requireDownloadModels.isEmpty()) {
                stringBuilder.append("本地缺少以下模型, 画布打开后会缺失部分模型信息\n");
                for (Map.Entry<Long, String> entry : requireDownloadModels.entrySet()) {
                    stringBuilder.append("模型名称-").append(entry.getValue()).append("模型id-").append(entry.getKey()).append("\n");
                }
            }
            if (!missingModels.isEmpty()) {
                stringBuilder.append("部分模型缺少信息, 请在画布中手动补全后再运行工作流\n");
                for (Map.Entry<Long, String> entry : missingModels.entrySet()) {
                    stringBuilder.append("模型名称-").append(entry.getValue()).append("模型id-").append(entry.getKey()).append("\n");
                }
            }
            if (!stringBuilder.isEmpty()) {
                throw new WarningException(stringBuilder.toString());
            }
        }

        // Returns a detached deep copy of the rewritten graph, so the result shares no objects
        // with the argument.
        return JSON.parseObject(JSON.toJSONString(graphExportSchema,
                JSONWriter.Feature.WriteNulls), GraphSchemaV2.class);
    }

    @Override
    public CanvasVO getById(Long id, Boolean force) {
        // Lookups and rewrites fill extraInfo. Any exception inside the try is logged, and the
        // canvas is still returned with whatever extraInfo gathered up to that point.
        CanvasDO canvasDO = canvasRepository.getById(id);
        Map<String, Object> extraInfo = new HashMap<>();
        try {
            // Download checks run only when force is false and the canvas was modified less than
            // one second after creation (for example, created at t and modified at t+700 ms); a
            // canvas saved again later skips them.
            if (!force && canvasDO.getGmtModified().getTime() - canvasDO.getGmtCreate().getTime() < 1000L) {
                extraInfo.putAll(checkRelatedInfo(canvasDO));
            }
            // Rewrites the loaded graph in memory before conversion, so the VO shows the rewritten
            // ids and paths; nothing is saved back here.
            extraInfo.putAll(processGraphSchema(canvasDO.getGraphSchema()));
        } catch (Exception e) {
            log.info("processGraphSchema error, package version id replace may not functional: " + e.getMessage());
        }
        CanvasVO canvasVO = CanvasHelper.INSTANCE.toVO(canvasDO);
        canvasVO.setExtraInfo(extraInfo);
        return canvasVO;
    }

    /**
     * 根据工作流版本创建关联的画布
     */
    @Override
    public CanvasVO importWorkflow(Long workflowVersionId) {
        // Unlike importLib, the graph is copied as stored with no package or model checks, and the
        // canvas keeps a link to its source workflow version.
        WorkflowVersionDO workflowVersionDO = workflowVersionRepository.getById(workflowVersionId);
        if (workflowVersionDO == null) {
            throw new RuntimeException("workflow version not found");
        }
        WorkflowDO workflowDO = workflowRepository.getById(workflowVersionDO.getWorkflowId());
        CanvasVO canvasVO = new CanvasVO();
        canvasVO.setName(workflowDO.getName() + ":" + workflowVersionDO.getVersionName());
        canvasVO.setGraphSchema(workflowVersionDO.getGraphSchema());
        canvasVO.setRelatedWorkflowVersionId(workflowVersionDO.getId());
        canvasVO.setCoverImage(workflowVersionDO.getCoverImages().stream().findFirst().orElse(null));
        // 需要在model_meta处理本地模型版本ID到origin_model_version_id(来自资料库/商店的模型资源)
        return canvasService.create(canvasVO);
    }

    /**
     * 检查画布依赖信息(流程节点、模型)是否需要下载
     */
    private Map<String, Object> checkRelatedInfo(CanvasDO canvasDO) {
        // A canvas without a graph reports nothing to download.
        if (canvasDO.getGraphSchema() == null) {
            return new HashMap<>();
        }
        List<RequireDownloadResource> requireDownloadResources = new ArrayList<>();
        List<GraphSchemaV2.ModelMeta> modelMetas = extractModelInfo(canvasDO.getGraphSchema());
        List<NodePkgBrief> nodePkgBriefs = extractPkgInfo(canvasDO.getGraphSchema());
        modelMetas.forEach(modelInfo -> {
            Long originModelId = modelInfo.getOriginModelId();
            Long originModelVersionId = modelInfo.getOriginModelVersionId();
            // Only models that carry both origin ids are checked; a model without them is treated
            // as local and never needs download.
            if (originModelId == null || originModelVersionId == null) {
                return;
            }
            // A model counts as missing when no local version was created from its origin version
            // id.
            ModelVersionDO modelVersionDO = modelVersionRepository.getOne(ModelVersionTableDef.MODEL_VERSION.ORIGIN_ID.eq(originModelVersionId));
            if (modelVersionDO == null) {
                requireDownloadResources.add(RequireDownloadResource.fromModelMeta(modelInfo));
            }
        });
        nodePkgBriefs.forEach(nodeDef -> {
            Long originPackageVersionId = nodeDef.getOriginPackageVersionId();
            Long originPackageId = nodeDef.getOriginPackageId();
            // Packages follow the same rule: both origin ids are required, and a missing local
            // copy of the origin version adds a download entry.
            if (originPackageVersionId == null || originPackageId == null) {
                return;
            }
            NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getOne(NodePackageVersionTableDef.NODE_PACKAGE_VERSION.ORIGIN_ID.eq(originPackageVersionId));
            if (nodePackageVersionDO == null) {
                requireDownloadResources.add(RequireDownloadResource.fromNodePkg(nodeDef));
            }
        });
        // The list is deduplicated by RequireDownloadResource equality and returned under the
        // requireDownloadResources key in an immutable map.
        return Map.of("requireDownloadResources", requireDownloadResources.stream()
                .distinct().toList());
    }

    /**
     * Builds one brief for each node that carries an origin version id, copying its ids, names and
     * version; distinct merges briefs that NodePkgBrief.equals treats as equal.
     */
    private List<NodePkgBrief> extractPkgInfo(GraphSchemaV2 graphSchema) {
        List<NodePkgBrief> nodePkgBriefs = new ArrayList<>();
        graphSchema.getNodes().values().forEach(node -> {
            // 只收集来自商店/资料库(有originPackageVersionId)的节点包
            Long originPackageVersionId = node.getOriginPackageVersionId();
            if (originPackageVersionId != null) {
                NodePkgBrief tempNode = new NodePkgBrief();
                tempNode.setPackageVersionId(node.getPackageVersionId());
                tempNode.setPackageId(node.getPackageId());
                tempNode.setPackageBuildId(node.getPackageBuildId());
                tempNode.setOriginPackageVersionId(originPackageVersionId);
                tempNode.setOriginPackageId(node.getOriginPackageId());
                tempNode.setPackageName(node.getPackageName());
                tempNode.setPackageUname(node.getPackageUname());
                tempNode.setPackageVersion(node.getPackageVersion());
                nodePkgBriefs.add(tempNode);
            }
        });
        return nodePkgBriefs.stream().distinct().toList();
    }

    /**
     * Model metadata from all feed points, with equal entries merged by distinct.
     */
    private List<GraphSchemaV2.ModelMeta> extractModelInfo(GraphSchemaV2 graphSchema) {
        Map<String, GraphSchemaV2.ModelMeta> modelMetas = GraphHelper.extractModelMetas(graphSchema);
        return modelMetas.values().stream().distinct().toList();
    }

    private void processMinioUrl(GraphSchemaV2 graphSchema) {
        Map<String, Object> images = GraphHelper.extractImages(graphSchema);
        for (Map.Entry<String, Object> entry : images.entrySet()) {
            String feedPointKey = entry.getKey();
            Object varValue = entry.getValue();
            if (varValue instanceof String url && url.startsWith("http://")) {
                url = museUrlTypeHandler.processNullableUrl(url);
                if (graphSchema.getFeedPoints().containsKey(feedPointKey)) {
                    graphSchema.getFeedPoints().put(feedPointKey, url);
                }
                if (graphSchema.getPropagatePoints().containsKey(feedPointKey)) {
                    graphSchema.getPropagatePoints().put(feedPointKey, url);
                }
            } else if (varValue instanceof List<?> urls){
                List<Object> httpsUrls = new ArrayList<>();
                for (Object rawUrl : urls) {
                    if (rawUrl instanceof String listUrl && listUrl.startsWith("http://")) {
                        listUrl = museUrlTypeHandler.processNullableUrl(listUrl);
                        httpsUrls.add(listUrl);
                    } else {
                        // Other entries stay in the list as they are.
                        httpsUrls.add(rawUrl);
                    }
                }
                if (!httpsUrls.isEmpty()) {
                    if (graphSchema.getFeedPoints().containsKey(feedPointKey)) {
                        graphSchema.getFeedPoints().put(feedPointKey, httpsUrls);
                    }
                    if (graphSchema.getPropagatePoints().containsKey(feedPointKey)) {
                        graphSchema.getPropagatePoints().put(feedPointKey, httpsUrls);
                    }
                }
            }
        }
    }

    /**
     * 刷新图中的模型和节点镜像包
     */
    private Map<String, Object> processGraphSchema(GraphSchemaV2 graphSchema) {
        // A null graph yields an empty map and no rewrites. Otherwise the steps run in order
        // (image URLs, then model paths, then package versions), and only the last one produces
        // data for extraInfo.
        if (graphSchema == null) {
            return new HashMap<>();
        }
        // trans removed local upload path in minio
        processMinioUrl(graphSchema);

        // trans removed local model path
        processModelPath(graphSchema);

        // trans removed local package version id
        return processNodePkgVersion(graphSchema);
    }

    /**
     * 1. node.packageVersionId = packageVersionRepository.getOne(PackageVersion::getOriginId, node.originPackageVersionId)
     * 2. node.packageVersionId 获取最新版本, 并且返回包、输入输出节点的切换供用户选择替换
     */
    private Map<String, Object> processNodePkgVersion(GraphSchemaV2 graphSchema) {
        // Collects, per node, the newest version of its package when it is newer than the version
        // the node uses.
        List<NodePkgBrief> requireUpgradePkgs = new ArrayList<>();
        for (GraphSchemaV2.ViewNode node : graphSchema.getNodes().values()) {
            Long originPackageVersionId = node.getOriginPackageVersionId();
            // A local version downloaded from the node's origin version replaces both the node's
            // package version id and its package id.
            if (originPackageVersionId != null) {
                NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getOne(NodePackageVersionTableDef.NODE_PACKAGE_VERSION.ORIGIN_ID.eq(node.getOriginPackageVersionId()));
                if (nodePackageVersionDO != null) {
                    node.setPackageVersionId(nodePackageVersionDO.getId());
                    node.setPackageId(nodePackageVersionDO.getPackageId());
                }
            }
            Long packageVersionId = node.getPackageVersionId();
            // 获取最新版本
            if (packageVersionId != null) {
                NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getById(packageVersionId);
                if (nodePackageVersionDO != null) {
                    String pkgVersion = nodePackageVersionDO.getVersionName();
                    List<NodePackageVersionDO> nodePackageVersionDOS = nodePackageVersionRepository.list(NodePackageVersionTableDef.NODE_PACKAGE_VERSION.PACKAGE_ID.eq(nodePackageVersionDO.getPackageId()));
                    // After this sort, the last element is the one compareVersion ranks highest. A
                    // positive comparison against the node's own version means a newer version
                    // exists, and its id is recorded.
                    nodePackageVersionDOS.sort((v1, v2) -> PackageVersionUtil.compareVersion(v1.getVersionName(), v2.getVersionName()));
                    // The list always holds at least the node's own version, since that row was
                    // found by id and shares this package id, so get(size - 1) has an element.
                    NodePackageVersionDO largestVersion = nodePackageVersionDOS.get(nodePackageVersionDOS.size() - 1);
                    int compareResult = PackageVersionUtil.compareVersion(largestVersion.getVersionName(), pkgVersion);
                    if (compareResult > 0) {
                        NodePkgBrief tempNode = new NodePkgBrief();
                        tempNode.setPackageVersionId(largestVersion.getId());
                        requireUpgradePkgs.add(tempNode);
                    }
                }
            }
        }
        // distinct relies on NodePkgBrief equality to collapse the repeated briefs produced by
        // nodes that share a package.
        requireUpgradePkgs = requireUpgradePkgs.stream().distinct().toList();
        List<List<NodeVO>> allNewVersionNodesList = new ArrayList<>();
        // For each upgrade target, every node defined in that version is converted and then filled
        // by nodeService, giving one list per package version.
        requireUpgradePkgs.forEach(nodePkgBrief -> {
            List<NodeDO> nodes = nodeRepository.list(NodeTableDef.NODE.PACKAGE_VERSION_ID.eq(nodePkgBrief.getPackageVersionId()));
            List<NodeVO> allNewVersionNodes = NodeHelper.INSTANCE.toVO(nodes);
            allNewVersionNodes.forEach(nodeService::fillNodeVO);
            allNewVersionNodesList.add(allNewVersionNodes);
        });
        // Wrapped in a HashMap copy of the immutable Map.of result.
        return new HashMap<>(Map.of("allNewVersionNodesList", allNewVersionNodesList));
    }

    private void processModelPath(GraphSchemaV2 graphSchema) {
        Map<String, GraphSchemaV2.ModelMeta> modelMetas = GraphHelper.extractModelMetas(graphSchema);
        for (Map.Entry<String, GraphSchemaV2.ModelMeta> entry : modelMetas.entrySet()) {
            String feedPointKey = entry.getKey();
            GraphSchemaV2.ModelMeta modelMeta = entry.getValue();
            try {
                // Skips entries whose origin and local version ids are equal, including the case
                // where both are null, so that metadata is left untouched.
                if (Objects.equals(modelMeta.getOriginModelVersionId(), modelMeta.getModelVersionId())) {
                    continue;
                }
                Long originModelVersionId = modelMeta.getOriginModelVersionId();
                // Re-points the entry to the local copy of its origin version when one exists;
                // otherwise the current local ids are used for the checks below.
                if (originModelVersionId != null) {
                    ModelVersionDO modelVersionDO = modelVersionRepository.getOne(ModelVersionTableDef.MODEL_VERSION.ORIGIN_ID.eq(originModelVersionId));
                    if (modelVersionDO != null) {
                        modelMeta.setModelId(modelVersionDO.getModelId());
                        modelMeta.setModelVersionId(modelVersionDO.getId());
                    }
                }
                ModelVersionDO modelVersionDO = modelVersionRepository.getById(modelMeta.getModelVersionId());
                ModelDO modelDO = modelRepository.getById(modelMeta.getModelId());
                // The path is restored only if the local version and model both exist and the
                // model's type, SD version and name all match the metadata. On any mismatch, the
                // feed point is replaced with the processed form of null.
                if (modelVersionDO != null && modelDO != null &&
                    StringUtils.equals(modelMeta.getType(), modelDO.getType().name()) &&
                    StringUtils.equals(modelMeta.getSdVersion(), modelDO.getStableDiffusionVersion().name()) &&
                    StringUtils.equals(modelMeta.getModelName(), modelDO.getName())) {
                    modelMeta.setPath(modelVersionDO.getPath());
                } else {
                    modelMeta = null;
                }
                // 替换模型信息, 本地模型不匹配时modelMeta为null
                graphSchema.getFeedPoints().put(feedPointKey, ModelMetaUtil.processModelMeta(modelMeta));
            } catch (Exception e) {
                // An exception, for example from a null type or SD version on the model row, is
                // logged, and the entry stays as it was.
                log.info("modelMeta parse error: " + modelMeta + e.getMessage());
            }
        }
    }
}
