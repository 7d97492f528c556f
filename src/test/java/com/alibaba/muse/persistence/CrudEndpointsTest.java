/*
 * Drives the create, list, getInfo, update, page and remove endpoints through MockMvc for several
 * entities: envs, downloads, model versions, node package versions, nodes, predict records, tasks
 * and histories, and workflow versions. Each test gives its row a nanoTime suffix so it can find
 * that row among others in the shared database. It finds the id with a JsonPath filter that must
 * match exactly once. Shared helpers check a one-row page and that a removed row's getInfo answers
 * an empty body. Rows that a test saves straight through a repository, bypassing the endpoints,
 * are removed through the repository at its end.
 */
package com.alibaba.muse.persistence;

import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.infra.repository.EnvRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.alibaba.muse.infra.repository.WorkflowRepository;
import com.alibaba.muse.infra.repository.WorkflowVersionRepository;
import com.jayway.jsonpath.JsonPath;
import com.mybatisflex.core.row.Db;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.alibaba.muse.common.persistence.entity.table.EnvTableDef.ENV;
import static com.alibaba.muse.common.persistence.entity.table.NodeTableDef.NODE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The plain CRUD endpoints that go straight to a repository, and the last-version guard of the
 * workflow version controller. Statuses are ones no running job picks up.
 */
class CrudEndpointsTest extends MuseTestBase {

    /**
     * The repositories below set up parent rows directly and clean up or count afterwards,
     * bypassing the endpoint logic.
     */
    @Autowired
    ModelRepository modelRepository;
    @Autowired
    ModelVersionRepository modelVersionRepository;
    @Autowired
    NodePackageRepository nodePackageRepository;
    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;
    @Autowired
    EnvRepository envRepository;
    @Autowired
    NodeRepository nodeRepository;
    @Autowired
    WorkflowRepository workflowRepository;
    @Autowired
    WorkflowVersionRepository workflowVersionRepository;

    /**
     * Creates an env with an absolute path inside the resource folder and checks the stored and
     * returned forms of that path.
     */
    @Test
    void envCrudStoresPathsUnderTheResourceFolder() throws Exception {
        String name = "env-" + System.nanoTime();
        // The path lies under WORK/res/env, inside the resource folder, so it can be stored
        // relative to that folder.
        Path envPath = WORK.resolve("res/env/" + name);
        // text sends the JSON body and returns the response body; create answers "true".
        assertEquals("true", text(post("/api/v1/env/create"), """
                {"name":"%s","path":"%s","from":"local","requirements":["numpy"]}""".formatted(name, envPath)));
        long id = idIn(text(get("/api/v1/env/list")), "$[?(@.name == '" + name + "')].id");
        // getInfo returns the absolute path again, along with the defaults deleted 0 and a filled
        // gmtCreate.
        mvc.perform(get("/api/v1/env/getInfo/" + id))
                .andExpect(jsonPath("$.path").value(envPath.toString()))
                .andExpect(jsonPath("$.from").value("local"))
                .andExpect(jsonPath("$.requirements[0]").value("numpy"))
                .andExpect(jsonPath("$.deleted").value(0))
                .andExpect(jsonPath("$.gmtCreate").isNotEmpty());
        // stored relative to resource.local.path, so the library moves with the folder
        assertEquals("env/" + name, Db.selectObject("select path from env where id = ?", id));
        // The update sends only id and version; the name check after it shows the other columns
        // are left unchanged.
        assertEquals("true", text(put("/api/v1/env/update"), "{\"id\":%d,\"version\":\"2\"}".formatted(id)));
        mvc.perform(get("/api/v1/env/getInfo/" + id))
                .andExpect(jsonPath("$.version").value("2"))
                .andExpect(jsonPath("$.name").value(name));
        // checkPage needs at least one row in the table, which the env created above supplies.
        checkPage("/api/v1/env/page");
        // Removes the env through the endpoint and checks that getInfo then answers an empty body.
        checkRemoved("/api/v1/env", id);
    }

    @Test
    void downloadRowCrud() throws Exception {
        // The description is the unique key used to find the row in the list.
        String description = "dl-" + System.nanoTime();
        // The resource type and status are stored as given, and the status's round trip through
        // getInfo is checked next.
        assertEquals("true", text(post("/api/v1/download/create"), """
                {"description":"%s","sourceUrl":"http://127.0.0.1/a.bin","destPath":"%s",
                 "resourceType":"MUSE_MODEL_VERSION","downloadStatus":"COMPLETE_PROCESSED"}"""
                .formatted(description, WORK.resolve("a.bin"))));
        long id = idIn(text(get("/api/v1/download/list")), "$[?(@.description == '" + description + "')].id");
        mvc.perform(get("/api/v1/download/getInfo/" + id))
                .andExpect(jsonPath("$.resourceType").value("MUSE_MODEL_VERSION"))
                .andExpect(jsonPath("$.downloadStatus").value("COMPLETE_PROCESSED"));
        // Partial update: size and status change while the description is kept.
        assertEquals("true", text(put("/api/v1/download/update"),
                "{\"id\":%d,\"downloadSize\":5,\"downloadStatus\":\"REMOVED_PROCESSED\"}".formatted(id)));
        mvc.perform(get("/api/v1/download/getInfo/" + id))
                .andExpect(jsonPath("$.downloadSize").value(5))
                .andExpect(jsonPath("$.downloadStatus").value("REMOVED_PROCESSED"))
                .andExpect(jsonPath("$.description").value(description));
        checkPage("/api/v1/download/page");
        checkRemoved("/api/v1/download", id);
    }

    @Test
    void modelVersionCrudPutsACreatedVersionLastInItsModel() throws Exception {
        // Name and uname come from separate nanoTime calls, so they need not be equal; save fills
        // the model id.
        ModelDO model = ModelDO.builder().name("mv-" + System.nanoTime()).uname("mv-" + System.nanoTime()).build();
        modelRepository.save(model);
        // A real file in the model folder, named after the model, which both versions point at as
        // their path.
        Path file1 = Files.writeString(WORK.resolve("res/model").resolve(model.getName() + "-1.safetensors"), "w");
        // Creates v1 then v2 with no order field, both pointing at the same file.
        for (String version : List.of("v1", "v2")) {
            assertEquals("true", text(post("/api/v1/modelVersion/create"), """
                    {"modelId":%d,"versionName":"%s","path":["%s"],"stableDiffusionVersion":"SD_XL"}"""
                    .formatted(model.getId(), version, file1)));
        }
        // a version made without an order still sorts, and after the ones before it
        assertEquals(List.of("v1", "v2"), JsonPath.read(text(get("/api/v1/model/getInfo/" + model.getId())), "$.versions[*].versionName"));
        // The copy carries both versions in the same order and gets its own id, which is then
        // removed through the model endpoint.
        String copy = text(get("/api/v1/model/copy/" + model.getId()));
        assertEquals(List.of("v1", "v2"), JsonPath.read(copy, "$.versions[*].versionName"));
        assertEquals("true", text(delete("/api/v1/model/remove/" + JsonPath.read(copy, "$.id"))));
        String list = text(get("/api/v1/modelVersion/list"));
        // The filter needs both the model id and the version name, because the copy may have added
        // rows with the same version names.
        long v1 = idIn(list, "$[?(@.modelId == " + model.getId() + " && @.versionName == 'v1')].id");
        long v2 = idIn(list, "$[?(@.modelId == " + model.getId() + " && @.versionName == 'v2')].id");
        // A version made from an existing local path reports syncStatus COMPLETE.
        mvc.perform(get("/api/v1/modelVersion/getInfo/" + v1))
                .andExpect(jsonPath("$.path[0]").value(file1.toString()))
                .andExpect(jsonPath("$.syncStatus").value("COMPLETE"));
        // The update touches only the description.
        assertEquals("true", text(put("/api/v1/modelVersion/update"), "{\"id\":%d,\"description\":\"d\"}".formatted(v1)));
        mvc.perform(get("/api/v1/modelVersion/getInfo/" + v1)).andExpect(jsonPath("$.description").value("d"));
        checkPage("/api/v1/modelVersion/page");
        // removing deletes the version's files in the model folder
        assertEquals("true", text(delete("/api/v1/modelVersion/remove/" + v1)));
        // Once v1 is removed its file is gone, though v2's row still names the same file.
        assertFalse(Files.exists(file1));
        // v2's row survives the removal of v1.
        mvc.perform(get("/api/v1/modelVersion/getInfo/" + v2)).andExpect(jsonPath("$.versionName").value("v2"));
        // Cleanup goes through the repositories, so no file handling runs for v2 or the model.
        modelVersionRepository.removeById(v2);
        modelRepository.removeById(model.getId());
    }

    @Test
    void nodePackageVersionRemoveTakesFolderEnvAndNodes() throws Exception {
        NodePackageDO pkg = NodePackageDO.builder().name("npv-" + System.nanoTime()).build();
        nodePackageRepository.save(pkg);
        // The folder holds a file, so the removal must delete a non-empty directory.
        Path dir = Files.createDirectories(WORK.resolve("res/node_package/" + pkg.getName() + "/v1"));
        Files.writeString(dir.resolve("main.py"), "");
        NodePackageVersionDO v1 = NodePackageVersionDO.builder().packageId(pkg.getId()).versionName("v1").path(dir.toString()).build();
        // v2's path is never created on disk.
        NodePackageVersionDO v2 = NodePackageVersionDO.builder().packageId(pkg.getId()).versionName("v2")
                .path(WORK.resolve("res/node_package/" + pkg.getName() + "/v2").toString()).build();
        nodePackageVersionRepository.save(v1);
        nodePackageVersionRepository.save(v2);
        // The env and the node are linked to v1 only through packageVersionId.
        envRepository.save(EnvDO.builder().packageVersionId(v1.getId()).name(pkg.getName()).build());
        nodeRepository.save(NodeDO.builder().packageVersionId(v1.getId()).name(pkg.getName()).build());
        checkPage("/api/v1/nodePackageVersion/page");
        // Removes v1 through the endpoint; afterwards the folder and every env and node row of v1
        // are gone.
        assertEquals("true", text(delete("/api/v1/nodePackageVersion/remove/" + v1.getId())));
        assertFalse(Files.exists(dir));
        assertEquals(0, envRepository.count(ENV.PACKAGE_VERSION_ID.eq(v1.getId())));
        assertEquals(0, nodeRepository.count(NODE.PACKAGE_VERSION_ID.eq(v1.getId())));
        // Removes the remaining rows directly.
        nodePackageVersionRepository.removeById(v2.getId());
        nodePackageRepository.removeById(pkg.getId());
    }

    @Test
    void nodeCrud() throws Exception {
        String name = "node-" + System.nanoTime();
        assertEquals("true", text(post("/api/v1/node/create"), """
                {"name":"%s","type":"a","argsOrder":["x"],"inputs":[{"name":"x"}]}""".formatted(name)));
        // Finds the id through the repository by the unique name instead of filtering the list
        // endpoint.
        long id = nodeRepository.getOne(NODE.NAME.eq(name)).getId();
        // The list fields argsOrder and inputs come back as JSON arrays, and favorite defaults to
        // 0.
        mvc.perform(get("/api/v1/node/getInfo/" + id))
                .andExpect(jsonPath("$.argsOrder[0]").value("x"))
                .andExpect(jsonPath("$.inputs[0].name").value("x"))
                .andExpect(jsonPath("$.favorite").value(0));
        // Partial update of type only; the name is checked to be unchanged.
        assertEquals("true", text(put("/api/v1/node/update"), "{\"id\":%d,\"type\":\"b\"}".formatted(id)));
        mvc.perform(get("/api/v1/node/getInfo/" + id))
                .andExpect(jsonPath("$.type").value("b"))
                .andExpect(jsonPath("$.name").value(name));
        checkPage("/api/v1/node/page");
        checkRemoved("/api/v1/node", id);
    }

    @Test
    void predictRecordCrud() throws Exception {
        // The request text is unique, so it identifies this record in the list.
        String request = "req-" + System.nanoTime();
        assertEquals("true", text(post("/api/v1/predictRecord/create"),
                "{\"predictMode\":\"TXT2IMG\",\"predictRequest\":\"%s\",\"predictStatus\":\"SUCCESS\"}".formatted(request)));
        // idIn fails unless exactly one listed record has this request text.
        long id = idIn(text(get("/api/v1/predictRecord/list")), "$[?(@.predictRequest == '" + request + "')].id");
        mvc.perform(get("/api/v1/predictRecord/getInfo/" + id)).andExpect(jsonPath("$.predictStatus").value("SUCCESS"));
        // The status moves from SUCCESS to FAILED, and the request text is checked to be
        // unchanged.
        assertEquals("true", text(put("/api/v1/predictRecord/update"), "{\"id\":%d,\"predictStatus\":\"FAILED\"}".formatted(id)));
        mvc.perform(get("/api/v1/predictRecord/getInfo/" + id))
                .andExpect(jsonPath("$.predictStatus").value("FAILED"))
                .andExpect(jsonPath("$.predictRequest").value(request));
        checkPage("/api/v1/predictRecord/page");
        checkRemoved("/api/v1/predictRecord", id);
    }

    @Test
    void predictTaskCrud() throws Exception {
        String input = "in-" + System.nanoTime();
        // predictRecordId 1 is only a value in the row; nothing here creates that record.
        assertEquals("true", text(post("/api/v1/predictTask/create"),
                "{\"predictRecordId\":1,\"predictInput\":\"%s\",\"predictStatus\":\"SUCCESS\"}".formatted(input)));
        long id = idIn(text(get("/api/v1/predictTask/list")), "$[?(@.predictInput == '" + input + "')].id");
        // The first read goes through the canvas path and the later one through the plain path;
        // both must return this task.
        mvc.perform(get("/api/v1/canvas/predictTask/getInfo/" + id)).andExpect(jsonPath("$.predictStatus").value("SUCCESS"));
        // Partial update that adds an error message and keeps the input.
        assertEquals("true", text(put("/api/v1/predictTask/update"), "{\"id\":%d,\"errorMessage\":\"e\"}".formatted(id)));
        mvc.perform(get("/api/v1/predictTask/getInfo/" + id))
                .andExpect(jsonPath("$.errorMessage").value("e"))
                .andExpect(jsonPath("$.predictInput").value(input));
        checkPage("/api/v1/predictTask/page");
        checkRemoved("/api/v1/predictTask", id);
    }

    @Test
    void predictHistoryCrud() throws Exception {
        // The image path is unique and lies under WORK, and it is the key used to find the row.
        String image = WORK.resolve("h-" + System.nanoTime() + ".png").toString();
        assertEquals("true", text(post("/api/v1/predictHistory/create"),
                "{\"predictTaskId\":1,\"predictMode\":\"TXT2IMG\",\"imagePath\":\"%s\"}".formatted(image)));
        long id = idIn(text(get("/api/v1/predictHistory/list")), "$[?(@.imagePath == '" + image + "')].id");
        mvc.perform(get("/api/v1/predictHistory/getInfo/" + id)).andExpect(jsonPath("$.predictMode").value("TXT2IMG"));
        // Only imageContext changes; imagePath is checked to be kept.
        assertEquals("true", text(put("/api/v1/predictHistory/update"), "{\"id\":%d,\"imageContext\":\"c\"}".formatted(id)));
        mvc.perform(get("/api/v1/predictHistory/getInfo/" + id))
                .andExpect(jsonPath("$.imageContext").value("c"))
                .andExpect(jsonPath("$.imagePath").value(image));
        checkPage("/api/v1/predictHistory/page");
        checkRemoved("/api/v1/predictHistory", id);
    }

    /**
     * Creates two versions of one workflow and removes them one at a time, so the last one is
     * refused.
     */
    @Test
    void workflowVersionEndpointsKeepTheLastVersion() throws Exception {
        WorkflowDO workflow = WorkflowDO.builder().name("wfv-" + System.nanoTime()).build();
        workflowRepository.save(workflow);
        WorkflowVersionDO v1 = WorkflowVersionDO.builder().workflowId(workflow.getId()).versionName("v1").build();
        WorkflowVersionDO v2 = WorkflowVersionDO.builder().workflowId(workflow.getId()).versionName("v2").build();
        workflowVersionRepository.save(v1);
        workflowVersionRepository.save(v2);
        String list = text(get("/api/v1/workflowVersion/list"));
        // The filter keeps only this workflow's versions, listed in save order v1 then v2.
        assertEquals(List.of("v1", "v2"), JsonPath.read(list, "$[?(@.workflowId == " + workflow.getId() + ")].versionName"));
        mvc.perform(get("/api/v1/workflowVersion/getInfo/" + v2.getId()))
                .andExpect(jsonPath("$.versionName").value("v2"))
                .andExpect(jsonPath("$.workflowId").value(workflow.getId()));
        // Removing one of two versions succeeds.
        assertEquals("true", text(delete("/api/v1/workflowVersion/remove/" + v1.getId())));
        // v2 is now the only version, so the remove gives error 90000 with a message saying there
        // is only one.
        assertError(90000, "只有一个", call(delete("/api/v1/workflowVersion/remove/" + v2.getId())));
        // v1 is already gone, so removing it again gives error 90000 with a message saying it does
        // not exist.
        assertError(90000, "不存在", call(delete("/api/v1/workflowVersion/remove/" + v1.getId())));
        // Cleans up directly, since the endpoint refuses to remove the last version.
        workflowVersionRepository.removeById(v2.getId());
        workflowRepository.removeById(workflow.getId());
    }

    /**
     * A page of one row: the count and the limit both reach the database.
     */
    private void checkPage(String url) throws Exception {
        // Asks for page 1 with a page size of 1.
        String page = text(get(url).param("pageNumber", "1").param("pageSize", "1"));
        // Exactly one record is returned, so the limit was applied.
        assertEquals(1, (int) JsonPath.read(page, "$.records.length()"));
        // JsonPath may give Integer or Long, so the value is read through Number.
        long totalRow = ((Number) JsonPath.read(page, "$.totalRow")).longValue();
        assertTrue(totalRow >= 1);
        // With a page size of 1 the page count equals the row count, e.g. 3 rows give 3 pages.
        assertEquals(totalRow, ((Number) JsonPath.read(page, "$.totalPage")).longValue());
    }

    private void checkRemoved(String base, long id) throws Exception {
        // The remove endpoint answers "true" when it deletes the row.
        assertEquals("true", text(delete(base + "/remove/" + id)));
        // A missing row makes getInfo answer an empty body, not an error.
        assertEquals("", text(get(base + "/getInfo/" + id)));
    }

    /**
     * Returns the one id a JsonPath filter finds and fails, with the path in the message, on zero
     * matches or on more than one.
     */
    private static long idIn(String json, String path) {
        List<Number> ids = JsonPath.read(json, path);
        assertEquals(1, ids.size(), path);
        return ids.get(0).longValue();
    }
}
