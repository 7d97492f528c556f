/*
 * Drives the canvas HTTP routes end to end through the mock MVC client and checks both the JSON
 * replies and the rows the routes leave in the repositories. Each test builds its own fixtures:
 * pkg and model save a node package or a model with versions, while node, shopNode, nodeOn, graph
 * and version build the JSON graph and workflow bodies the routes accept. Shop-side ids come from
 * one shared counter, so graphs can name origin versions that no local row has. Canvas and
 * workflow names carry random UUIDs, so searches and counts in one test are not disturbed by rows
 * other tests leave in the same database.
 */
package com.alibaba.muse.library;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.infra.repository.CanvasRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

import static com.alibaba.muse.common.persistence.entity.table.CanvasTableDef.CANVAS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Canvases: create, list, update, remove, open (with what it finds newer or missing), the .flow
 * export and import, imports from a library workflow with their dependency checks, and convert.
 */
class CanvasTest extends MuseTestBase {

    /**
     * Shop ids no other row of the shared database has.
     */
    private static final AtomicLong SHOP_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    /**
     * Repositories used to seed fixtures and to read back what the routes stored, without going
     * through the HTTP layer.
     */
    @Autowired
    CanvasRepository canvasRepository;
    @Autowired
    NodePackageRepository nodePackageRepository;
    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;
    @Autowired
    NodeRepository nodeRepository;
    @Autowired
    ModelRepository modelRepository;
    @Autowired
    ModelVersionRepository modelVersionRepository;

    /**
     * Covers the server-made name of an unnamed canvas, a searched and ordered list, an update
     * seen through force open, and removal.
     */
    @Test
    void createNamesAnUnnamedCanvasAndListUpdateAndRemoveWork() throws Exception {
        // An empty body leaves the name to the server, which builds it from the new id; the next
        // assertion checks that the stored row carries the same name.
        JSONObject unnamed = call(post("/api/v1/canvas/create"), Map.of());
        assertEquals("新建工作流(" + unnamed.getLong("id") + ")", unnamed.getString("name"));
        assertEquals(unnamed.getString("name"), canvasRepository.getById(unnamed.getLong("id")).getName());

        // The random prefix keeps the search key matching only the two canvases created here, so
        // totalRow is exactly 2.
        String name = "c" + UUID.randomUUID();
        Long id = call(post("/api/v1/canvas/create"), Map.of("name", name + "-a")).getLong("id");
        Long second = call(post("/api/v1/canvas/create"), Map.of("name", name + "-b")).getLong("id");
        // Ordered by id descending, so the later-created second canvas is the first record.
        JSONObject page = call(post("/api/v1/canvas/list"), Map.of("searchKey", name, "orderKey", "id", "orderAsc", false));
        assertEquals(2, page.getLongValue("totalRow"));
        assertEquals(second, page.getJSONArray("records").getJSONObject(0).getLong("id"));

        Pkg pkg = pkg(null, null);
        JSONObject graph = graph(Map.of("n1", node("n1", pkg.v1)), Map.of("n1.input.text", "hi"));
        // The update route answers with a bare boolean body, so it is read as text rather than as
        // JSON.
        assertEquals("true", text(put("/api/v1/canvas/update"), Map.of("id", id, "description", "d", "graphSchema", graph)));
        // force/open returns the stored name, description and feed points, showing that the update
        // kept the name it was not given.
        JSONObject opened = call(get("/api/v1/canvas/force/open/" + id));
        assertEquals(name + "-a", opened.getString("name"));
        assertEquals("d", opened.getString("description"));
        assertEquals("hi", opened.getJSONObject("graphSchema").getJSONObject("feedPoints").getString("n1.input.text"));

        // After removal the same search key finds only the second canvas, so the count drops from
        // 2 to 1.
        assertEquals("true", text(delete("/api/v1/canvas/remove/" + id)));
        assertNull(canvasRepository.getById(id));
        assertEquals(1, call(post("/api/v1/canvas/list"), Map.of("searchKey", name)).getLongValue("totalRow"));
    }

    /**
     * One canvas holds a local package node, a shop node of a package that is not installed, and a
     * model input with a stale path; open must report or fix each.
     */
    @Test
    void openRefreshesModelPathsOffersNewerPackageNodesAndListsWhatToDownload() throws Exception {
        // pkg(null, null) makes a package with no shop origin, so its nodes count as local.
        Pkg pkg = pkg(null, null);
        Model model = model(null, null);
        // The shop node has no local packageVersionId, so open lists its package version for
        // download under the packageName set here.
        JSONObject shopNode = shopNode("n2").fluentPut("packageName", "shop-pkg");
        // modelMeta stores the path /moved/away.safetensors, which open is expected to replace
        // with the path of the local model version.
        JSONObject graph = graph(Map.of("n1", node("n1", pkg.v1), "n2", shopNode),
                Map.of("n1.input.model", modelMeta(model)));
        Long id = call(post("/api/v1/canvas/create"), Map.of("name", "c" + UUID.randomUUID(), "graphSchema", graph))
                .getLong("id");

        JSONObject opened = call(get("/api/v1/canvas/open/" + id));
        JSONObject extraInfo = opened.getJSONObject("extraInfo");
        JSONArray downloads = extraInfo.getJSONArray("requireDownloadResources");
        // Only the shop node needs a download; the local package node and the model, which exists
        // locally, add nothing to the list.
        assertEquals(1, downloads.size());
        assertEquals("MUSE_NODE_PACKAGE_VERSION", downloads.getJSONObject(0).getString("resourceType"));
        assertEquals(shopNode.getLong("originPackageVersionId"), downloads.getJSONObject(0).getLong("originVersionId"));
        assertEquals("shop-pkg", downloads.getJSONObject(0).getString("resourceName"));
        // n1 uses package version 1.0.0, and the same package also has 1.1.0 with an Echo node, so
        // that newer node is offered with its version and package ids.
        JSONObject newer = extraInfo.getJSONArray("allNewVersionNodesList").getJSONArray(0).getJSONObject(0);
        assertEquals("Echo", newer.getString("type"));
        assertEquals(pkg.v2.getId(), newer.getLong("packageVersionId"));
        assertEquals("1.1.0", newer.getString("packageVersion"));
        assertEquals(pkg.pkg.getId(), newer.getLong("packageId"));
        // the model input now points at the files of the local version
        assertEquals(model.version.getPath(), opened.getJSONObject("graphSchema").getJSONObject("feedPoints")
                .getJSONObject("n1.input.model").getList("path", String.class));

        // a canvas opened on request, or for its info, does not ask for downloads
        for (String route : List.of("/api/v1/canvas/force/open/", "/api/v1/canvas/getInfo/")) {
            // Both routes still report the one group of newer nodes.
            JSONObject forced = call(get(route + id)).getJSONObject("extraInfo");
            assertFalse(forced.containsKey("requireDownloadResources"), route);
            assertEquals(1, forced.getJSONArray("allNewVersionNodesList").size(), route);
        }
    }

    /**
     * Round-trips a canvas through the export route and the import that reads a file path.
     */
    @Test
    void exportFlowGivesAFlowAttachmentThatImportFlowReadsBack() throws Exception {
        Pkg pkg = pkg(null, null);
        JSONObject graph = graph(Map.of("n1", node("n1", pkg.v1)), Map.of("n1.input.text", "hi"));
        Long id = call(post("/api/v1/canvas/create"), Map.of("name", "my flow", "description", "d",
                "graphSchema", graph)).getLong("id");

        // The raw response is kept so the header and the UTF-8 body can be read directly.
        MockHttpServletResponse response = mvc.perform(get("/api/v1/canvas/export/flow/" + id))
                .andExpect(status().isOk()).andReturn().getResponse();
        // The space in the canvas name is percent-encoded in the file name, giving my%20flow.flow.
        assertEquals("attachment; filename=\"my%20flow.flow\"", response.getHeader("Content-Disposition"));
        // The exported body is written under the shared work folder so import/flow can read it
        // back by path.
        Path file = Files.writeString(WORK.resolve(UUID.randomUUID() + ".flow"),
                response.getContentAsString(StandardCharsets.UTF_8));

        JSONObject imported = call(get("/api/v1/canvas/import/flow").param("path", file.toString()));
        // Import makes a new canvas rather than reusing the exported id, but keeps name,
        // description and the node's local package version id.
        assertNotEquals(id, imported.getLong("id"));
        assertEquals("my flow", imported.getString("name"));
        assertEquals("d", imported.getString("description"));
        assertEquals(pkg.v1.getId(), canvasRepository.getById(imported.getLong("id")).getGraphSchema()
                .getNodes().get("n1").getPackageVersionId());

        // A path that does not exist and a file that is not JSON both fail with code 90000, told
        // apart by their messages.
        assertError(90000, "要导入的文件不存在", call(get("/api/v1/canvas/import/flow").param("path", file + ".none")));
        Path broken = Files.writeString(WORK.resolve(UUID.randomUUID() + ".flow"), "not json");
        assertError(90000, "文件格式错误", call(get("/api/v1/canvas/import/flow").param("path", broken.toString())));
    }

    /**
     * Adds one workflow with four versions, each set up for one outcome of the library import: all
     * found, a missing model, a missing node package, and a node whose package version id -1 has
     * no row.
     */
    @Test
    void importLibBlocksOnAMissingNodePackageAndWarnsOnAMissingModel() throws Exception {
        Pkg pkg = pkg(null, null);
        // The local model carries shop origin ids, so a graph input naming those origin ids can be
        // matched back to it.
        Model local = model(shopId(), shopId());
        JSONObject shopModel = modelMeta(local);
        // The same model input but with a fresh origin version id and local id -1, so no local
        // version matches it and it counts as missing.
        JSONObject missingModel = modelMeta(local).fluentPut("originModelVersionId", shopId())
                .fluentPut("modelVersionId", -1);
        JSONObject shopNode = shopNode("n1");
        String name = "wf" + UUID.randomUUID();
        // The indexes used below, 0 to 3, assume the reply lists versions in the order they were
        // sent.
        JSONArray versions = call(post("/api/v1/workflow/add"), Map.of("name", name, "versions", List.of(
                version("ready", graph(Map.of("n1", node("n1", pkg.v1)), Map.of("n1.input.model", shopModel))),
                version("no-model", graph(Map.of("n1", node("n1", pkg.v1)),
                        Map.of("n1.input.model", shopModel, "n1.input.lora", missingModel))),
                version("no-package", graph(Map.of("n1", shopNode), Map.of())),
                version("deleted-package", graph(Map.of("n1", nodeOn("n1", -1L)), Map.of())))))
                .getJSONArray("versions");

        // all found: the shop model is matched to the local version
        JSONObject ready = call(post("/api/v1/canvas/import/lib").param("workflowVersionId", versionId(versions, 0)));
        // The canvas name joins the workflow name and the version name with a colon, and the
        // version's cover image becomes the canvas cover.
        assertEquals(name + ":ready", ready.getString("name"));
        assertEquals("cover.png", ready.getString("coverImage"));
        JSONObject model = ready.getJSONObject("graphSchema").getJSONObject("feedPoints").getJSONObject("n1.input.model");
        // The matched model is written back with the local version id as a string under
        // model_version_id, and the stored path replaces the stale one.
        assertEquals(String.valueOf(local.version.getId()), model.getString("model_version_id"));
        assertEquals(local.version.getPath(), model.getList("path", String.class));

        // a missing model warns, and the forced import drops that input
        String noModel = versionId(versions, 1);
        // Code 201 is a warning rather than a failure of the request, and no canvas named after
        // this version is saved.
        assertError(201, "本地缺少以下模型", call(post("/api/v1/canvas/import/lib").param("workflowVersionId", noModel)));
        assertEquals(0, canvasRepository.count(CANVAS.NAME.eq(name + ":no-model")));
        // The forced route imports anyway: it drops the lora input whose model is missing, keeps
        // the matched model input and removes modelInfo from the node's frontExtra.
        JSONObject forced = call(post("/api/v1/canvas/force/import/lib").param("workflowVersionId", noModel));
        JSONObject forcedGraph = forced.getJSONObject("graphSchema");
        assertFalse(forcedGraph.getJSONObject("feedPoints").containsKey("n1.input.lora"));
        assertTrue(forcedGraph.getJSONObject("feedPoints").containsKey("n1.input.model"));
        assertFalse(forcedGraph.getJSONObject("nodes").getJSONObject("n1").getJSONObject("frontExtra").containsKey("modelInfo"));

        // a missing node package blocks, forced or not
        for (String route : List.of("/api/v1/canvas/import/lib", "/api/v1/canvas/force/import/lib")) {
            // Code 202 comes back on both routes, so forcing does not get past a missing node
            // package.
            assertError(202, "缺少以下节点包", call(post(route).param("workflowVersionId", versionId(versions, 2))));
        }
        // A package version id with no row fails with the general code 90000 rather than 202.
        assertError(90000, "不存在或者已被删除", call(post("/api/v1/canvas/import/lib")
                .param("workflowVersionId", versionId(versions, 3))));
        // An unknown workflow version id fails before any dependency check.
        assertError(90000, "workflow version not found", call(post("/api/v1/canvas/import/lib")
                .param("workflowVersionId", "-1")));
    }

    /**
     * The workflow import skips the dependency checks: a graph whose only node names an
     * uninstalled shop package is still imported.
     */
    @Test
    void importWorkflowMakesACanvasLinkedToTheVersionWithoutChecks() throws Exception {
        JSONObject shopNode = shopNode("n1");
        String name = "wf" + UUID.randomUUID();
        JSONArray versions = call(post("/api/v1/workflow/add"), Map.of("name", name,
                "versions", List.of(version("v1", graph(Map.of("n1", shopNode), Map.of()))))).getJSONArray("versions");

        JSONObject canvas = call(post("/api/v1/canvas/import/workflow").param("workflowVersionId", versionId(versions, 0)));

        assertEquals(name + ":v1", canvas.getString("name"));
        // The canvas keeps the id of the workflow version it came from.
        assertEquals(versions.getJSONObject(0).getLong("id"), canvas.getLong("relatedWorkflowVersionId"));
        // The origin package version id passes through unchanged into the stored graph.
        assertEquals(shopNode.getLong("originPackageVersionId"), canvasRepository.getById(canvas.getLong("id"))
                .getGraphSchema().getNodes().get("n1").getOriginPackageVersionId());
    }

    /**
     * convert maps the local ids in a stored graph to the shop-side ids of the same package and
     * model.
     */
    @Test
    void convertGivesTheGraphWithTheShopIdsOfItsPackageAndModel() throws Exception {
        Pkg pkg = pkg(shopId(), shopId());
        Model model = model(shopId(), shopId());
        // Origin ids are cleared in the model input, so the ids in the result must come from the
        // model rows, not from the input.
        JSONObject graph = graph(Map.of("n1", node("n1", pkg.v1)), Map.of("n1.input.model", modelMeta(model)
                .fluentPut("originModelId", null).fluentPut("originModelVersionId", null)));
        Long id = call(post("/api/v1/canvas/create"), Map.of("name", "c" + UUID.randomUUID(), "graphSchema", graph))
                .getLong("id");

        JSONObject converted = call(get("/api/v1/canvas/convert/" + id));

        JSONObject node = converted.getJSONObject("nodes").getJSONObject("n1");
        // Node fields are filled from package version 1.0.0: its origin id, the package uname,
        // build id b1 and the description of its Echo node.
        assertEquals(pkg.pkg.getOriginId(), node.getLong("originPackageId"));
        assertEquals(pkg.v1.getOriginId(), node.getLong("originPackageVersionId"));
        assertEquals(pkg.pkg.getUname(), node.getString("packageUname"));
        assertEquals("b1", node.getString("packageBuildId"));
        assertEquals("echo 1.0.0", node.getString("nodeDescription"));
        JSONObject meta = converted.getJSONObject("feedPoints").getJSONObject("n1.input.model");
        // Model origin ids come back as strings under snake_case keys, and the local path is
        // dropped from the result.
        assertEquals(String.valueOf(model.model.getOriginId()), meta.getString("origin_model_id"));
        assertEquals(String.valueOf(model.version.getOriginId()), meta.getString("origin_model_version_id"));
        assertNull(meta.get("path"));
        // An unknown canvas id gives code 90000.
        assertError(90000, "canvas not found", call(get("/api/v1/canvas/convert/-1")));
        // the hub replacement knows no such package, and update detection asks it about every shop package
        nodePackageRepository.removeById(pkg.pkg.getId());
    }

    @Test
    void openKeepsTheEntriesOfAnImageListThatAreNotLocalAddresses() throws Exception {
        // Written as raw JSON because the graph helper leaves propagatePoints empty and names an
        // image output this node lacks.
        JSONObject graph = JSON.parseObject("""
                {"nodes":{"n1":{"nodeId":"n1","nodeType":"Gen","outputVars":[{"name":"images","valueType":"list[AnyImage]"}]}},
                 "propagatePoints":{"n1.output.images":["http://127.0.0.1:1/local/a.png","https://cdn.example/b.png"]}}""");
        Long id = call(post("/api/v1/canvas/create"), Map.of("name", "c" + UUID.randomUUID(), "graphSchema", graph))
                .getLong("id");

        List<String> images = call(get("/api/v1/canvas/force/open/" + id)).getJSONObject("graphSchema")
                .getJSONObject("propagatePoints").getList("n1.output.images", String.class);

        // Two entries in and two out: no entry of the list is removed.
        assertEquals(2, images.size());
        assertEquals("https://cdn.example/b.png", images.get(1));
    }

    /**
     * Rows made by pkg: the package and its versions 1.0.0 and 1.1.0.
     */
    private record Pkg(NodePackageDO pkg, NodePackageVersionDO v1, NodePackageVersionDO v2) {
    }

    /**
     * Rows made by model: the model and its single version.
     */
    private record Model(ModelDO model, ModelVersionDO version) {
    }

    /**
     * A node package with versions 1.0.0 and 1.1.0, each with an Echo node.
     */
    private Pkg pkg(Long originId, Long v1OriginId) {
        // The uname carries a UUID so each call makes a distinct package; originId stays null
        // unless a test needs a shop-linked package.
        NodePackageDO pkg = NodePackageDO.builder().name("pkg").uname("test/pkg" + UUID.randomUUID())
                .originId(originId).build();
        nodePackageRepository.save(pkg);
        NodePackageVersionDO[] versions = new NodePackageVersionDO[2];
        for (int i = 0; i < 2; i++) {
            String versionName = "1." + i + ".0";
            // Only the first version gets v1OriginId; build ids are b1 and b2, and both versions
            // are marked COMPLETE so they count as installed.
            versions[i] = NodePackageVersionDO.builder().packageId(pkg.getId()).versionName(versionName)
                    .buildId("b" + (i + 1)).originId(i == 0 ? v1OriginId : null).syncStatus(SyncStatus.COMPLETE).build();
            nodePackageVersionRepository.save(versions[i]);
            // Each version gets its own Echo node row whose description names the version, for
            // example echo 1.0.0 when i is 0.
            nodeRepository.save(NodeDO.builder().packageVersionId(versions[i].getId()).packageName(pkg.getUname())
                    .type("Echo").name("echo").description("echo " + versionName).build());
        }
        return new Pkg(pkg, versions[0], versions[1]);
    }

    /**
     * Saves a Checkpoint SD_1_5 model with one COMPLETE version whose path names a file under the
     * work folder; that file itself is not written.
     */
    private Model model(Long originId, Long versionOriginId) {
        ModelDO model = ModelDO.builder().name("model" + UUID.randomUUID()).type(ModelType.Checkpoint)
                .stableDiffusionVersion(StableDiffusionVersion.SD_1_5).originId(originId).build();
        modelRepository.save(model);
        ModelVersionDO version = ModelVersionDO.builder().modelId(model.getId()).versionName("v1")
                .path(List.of(WORK.resolve(model.getName() + ".safetensors").toString())).originId(versionOriginId)
                .syncStatus(SyncStatus.COMPLETE).build();
        modelVersionRepository.save(version);
        return new Model(model, version);
    }

    /**
     * The model input value the canvas stores for the version, with an outdated path.
     */
    private static JSONObject modelMeta(Model model) {
        // The keys are camelCase, while several routes answer with snake_case keys such as
        // model_version_id, which the assertions read instead.
        return new JSONObject().fluentPut("modelId", model.model.getId()).fluentPut("modelVersionId", model.version.getId())
                .fluentPut("originModelId", model.model.getOriginId())
                .fluentPut("originModelVersionId", model.version.getOriginId())
                .fluentPut("modelName", model.model.getName()).fluentPut("type", "Checkpoint").fluentPut("sdVersion", "SD_1_5")
                .fluentPut("path", List.of("/moved/away.safetensors")).fluentPut("size", 1);
    }

    /**
     * An Echo node of the given package version, with a text, two model and an image input.
     */
    private static JSONObject node(String id, NodePackageVersionDO version) {
        // packageId is added so the node points at the local package as well as at its version.
        return nodeOn(id, version.getId()).fluentPut("packageId", version.getPackageId());
    }

    /**
     * An Echo node of a shop package version that is not installed here.
     */
    private static JSONObject shopNode(String id) {
        // Each call draws two new shop ids, so no two shop nodes share a package or version id.
        return nodeOn(id, null).fluentPut("originPackageId", shopId()).fluentPut("originPackageVersionId", shopId());
    }

    private static JSONObject nodeOn(String id, Long packageVersionId) {
        // A null packageVersionId formats as the JSON literal null; frontExtra.modelInfo is there
        // so the forced library import can be seen to drop it.
        return JSON.parseObject("""
                {"nodeId":"%s","nodeType":"Echo","nodeName":"echo","packageVersionId":%s,"packageName":"pkg",
                 "packageVersion":"1.0.0","frontExtra":{"modelInfo":{"name":"m"},"color":"red"},
                 "inputVars":[{"name":"text","valueType":"str"},{"name":"model","valueType":"ModelMeta"},
                              {"name":"lora","valueType":"ModelSelectMeta"},{"name":"image","valueType":"AnyImage"}],
                 "outputVars":[{"name":"image","valueType":"AnyImage"}]}""".formatted(id, packageVersionId));
    }

    private static JSONObject graph(Map<String, ?> nodes, Map<String, ?> feedPoints) {
        // fetchPoints always names n1's image output, so each graph built here expects a node with
        // id n1.
        return new JSONObject().fluentPut("nodes", nodes).fluentPut("feedPoints", feedPoints)
                .fluentPut("propagatePoints", Map.of()).fluentPut("fetchPoints", List.of("n1.output.image"));
    }

    private static Map<String, Object> version(String name, JSONObject graph) {
        // Each version gets the single cover image cover.png, which the library import copies to
        // the canvas.
        return Map.of("versionName", name, "graphSchema", graph, "coverImages", List.of("cover.png"));
    }

    /**
     * The id is read as a string because it is sent as a request parameter.
     */
    private static String versionId(JSONArray versions, int index) {
        return versions.getJSONObject(index).getString("id");
    }

    /**
     * The counter starts at the clock in milliseconds times 1000, so with a clock of T ms the
     * first id is T×1000+1, well above the ids of rows the tests save.
     */
    private static long shopId() {
        return SHOP_ID.incrementAndGet();
    }
}
