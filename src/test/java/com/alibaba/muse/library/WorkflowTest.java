/*
 * Tests the local workflow endpoints through the inherited request helpers and checks results
 * against the workflow and version repositories. Each test adds a workflow with a random "wf" name
 * through add(), whose uname is the name plus "-u". Each version built by version() holds a
 * one-node graph whose nodeType the tests read back to tell versions apart. Edits send the
 * complete new version list: entries with an id are kept and updated, entries without one are
 * added, and the rest are dropped.
 */
package com.alibaba.muse.library;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.infra.repository.WorkflowRepository;
import com.alibaba.muse.infra.repository.WorkflowVersionRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.alibaba.muse.common.persistence.entity.table.WorkflowVersionTableDef.WORKFLOW_VERSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Local workflows: add, edit, copy, remove, update, list, getInfo and page, with their graphs.
 */
class WorkflowTest extends MuseTestBase {

    /**
     * Used to check stored rows such as versionOrder, and to set originId directly before a copy.
     */
    @Autowired
    WorkflowRepository workflowRepository;

    @Autowired
    WorkflowVersionRepository workflowVersionRepository;

    @Test
    void addStoresTheVersionsInOrderAndGetInfoListAndPageReturnThem() throws Exception {
        String name = "wf" + UUID.randomUUID();
        JSONObject added = add(name, version("v1", "Echo"), version("v2", "Blur"));
        Long id = added.getLong("id");

        JSONObject info = call(get("/api/v1/workflow/getInfo/" + id));
        // The uname is the name plus "-u", as add() sends it.
        assertEquals(name + "-u", info.getString("uname"));
        JSONArray versions = info.getJSONArray("versions");
        assertEquals(List.of("v1", "v2"), versions.stream().map(v -> ((JSONObject) v).getString("versionName")).toList());
        JSONObject v2 = versions.getJSONObject(1);
        assertEquals("Blur", v2.getJSONObject("graphSchema").getJSONObject("nodes").getJSONObject("n1").getString("nodeType"));
        assertEquals("v2 cover", v2.getJSONArray("coverImages").getString(0));
        assertEquals("info of v2", v2.getString("workflowInfo"));
        // versionOrder counts from 1 in list order, so the second version v2 stores 2.
        assertEquals(2L, workflowVersionRepository.getById(v2.getLong("id")).getVersionOrder());

        // Searching by the unique name leaves exactly one match, sorted newest first.
        JSONObject page = call(post("/api/v1/workflow/list"), Map.of("searchKey", name, "orderKey", "gmt_create",
                "orderAsc", false));
        assertEquals(1, page.getLongValue("totalRow"));
        assertEquals(id, page.getJSONArray("records").getJSONObject(0).getLong("id"));
        assertEquals("v1", page.getJSONArray("records").getJSONObject(0).getJSONArray("versions").getJSONObject(0)
                .getString("versionName"));

        JSONObject onePage = call(get("/api/v1/workflow/page").param("pageNumber", "1").param("pageSize", "1"));
        assertEquals(1, onePage.getJSONArray("records").size());
        // At least 1, because other tests' workflows share the table.
        assertTrue(onePage.getLongValue("totalRow") >= 1);
    }

    @Test
    void editUpdatesKeptVersionsAddsNewOnesAndDropsTheRest() throws Exception {
        JSONObject added = add("wf" + UUID.randomUUID(), version("v1", "Echo"), version("v2", "Echo"));
        Long dropped = added.getJSONArray("versions").getJSONObject(0).getLong("id");
        Long kept = added.getJSONArray("versions").getJSONObject(1).getLong("id");

        // Giving the kept entry its id updates that row in place, with a new name and a Blur
        // graph.
        Map<String, Object> keptVersion = version("v2-renamed", "Blur");
        keptVersion.put("id", kept);
        JSONObject edited = call(post("/api/v1/workflow/edit"), Map.of("id", added.getLong("id"), "name", "edited",
                "uname", "edited-u", "versions", List.of(keptVersion, version("v3", "Echo"))));

        assertEquals("edited", edited.getString("name"));
        JSONArray versions = edited.getJSONArray("versions");
        assertEquals(kept, versions.getJSONObject(0).getLong("id"));
        assertEquals("Blur", versions.getJSONObject(0).getJSONObject("graphSchema").getJSONObject("nodes")
                .getJSONObject("n1").getString("nodeType"));
        assertEquals("v3", versions.getJSONObject(1).getString("versionName"));
        // versionOrder follows the position in the edited list: v3 is second, so it gets 2 even
        // though it was the third version created.
        assertEquals(2L, workflowVersionRepository.getById(versions.getJSONObject(1).getLong("id")).getVersionOrder());
        assertNull(workflowVersionRepository.getById(dropped));
    }

    @Test
    void copyMakesANewLocalWorkflowWithItsOwnVersions() throws Exception {
        String name = "wf" + UUID.randomUUID();
        JSONObject added = add(name, version("v1", "Echo"));
        // originId is set directly so the test can check that the copy does not carry it over.
        workflowRepository.updateById(WorkflowDO.builder().id(added.getLong("id")).originId(41L).build());

        JSONObject copy = call(get("/api/v1/workflow/copy/" + added.getLong("id")));

        assertNotEquals(added.getLong("id"), copy.getLong("id"));
        assertEquals(name + "_copy", copy.getString("name"));
        assertEquals(name + "-u_copy", copy.getString("uname"));
        // Name and uname each get "_copy", and the copy has no originId.
        assertNull(copy.get("originId"));
        JSONObject version = copy.getJSONArray("versions").getJSONObject(0);
        assertNotEquals(added.getJSONArray("versions").getJSONObject(0).getLong("id"), version.getLong("id"));
        assertEquals(copy.getLong("id"), version.getLong("workflowId"));
        assertEquals("Echo", version.getJSONObject("graphSchema").getJSONObject("nodes").getJSONObject("n1")
                .getString("nodeType"));
        // The original still has its single version, so copying made new version rows instead of
        // moving the old ones.
        assertEquals(1, workflowVersionRepository.count(WORKFLOW_VERSION.WORKFLOW_ID.eq(added.getLong("id"))));
    }

    @Test
    void removeDeletesTheWorkflowAndItsVersions() throws Exception {
        Long id = add("wf" + UUID.randomUUID(), version("v1", "Echo"), version("v2", "Echo")).getLong("id");

        assertEquals("true", text(delete("/api/v1/workflow/remove/" + id)));

        assertNull(workflowRepository.getById(id));
        assertEquals(0, workflowVersionRepository.count(WORKFLOW_VERSION.WORKFLOW_ID.eq(id)));
    }

    @Test
    void updateChangesTheWorkflowRowAndKeepsItsVersions() throws Exception {
        Long id = add("wf" + UUID.randomUUID(), version("v1", "Echo")).getLong("id");

        // Update is a PUT that answers "true" and changes only the workflow row, leaving its
        // versions untouched.
        assertEquals("true", text(put("/api/v1/workflow/update"), Map.of("id", id, "name", "renamed", "pin", true)));

        JSONObject info = call(get("/api/v1/workflow/getInfo/" + id));
        assertEquals("renamed", info.getString("name"));
        assertTrue(info.getBoolean("pin"));
        assertEquals(1, info.getJSONArray("versions").size());
    }

    @Test
    void emptyVersionListsAndUnknownIdsAreRefused() throws Exception {
        Long id = add("wf" + UUID.randomUUID(), version("v1", "Echo")).getLong("id");

        assertError(90000, "工作流版本不能为空", call(post("/api/v1/workflow/add"), Map.of("name", "x", "versions", List.of())));
        // An edit with no versions list is refused, just like an add with an empty one.
        assertError(90000, "工作流版本不能为空", call(post("/api/v1/workflow/edit"), Map.of("id", id)));
        assertError(90000, "工作流不存在", call(post("/api/v1/workflow/edit"), Map.of("id", -1, "versions", List.of(Map.of()))));
        // A version id that does not exist is refused rather than added as a new version.
        assertError(90000, "工作流版本不存在", call(post("/api/v1/workflow/edit"), Map.of("id", id,
                "versions", List.of(Map.of("id", -1)))));
        assertError(90000, "工作流不存在", call(get("/api/v1/workflow/copy/-1")));
        // An unknown id on getInfo answers an empty body rather than an error.
        assertEquals("", text(get("/api/v1/workflow/getInfo/-1")));
        // the refused edits changed nothing
        assertEquals(List.of("v1"), workflowVersionRepository.list(WORKFLOW_VERSION.WORKFLOW_ID.eq(id)).stream()
                .map(WorkflowVersionDO::getVersionName).toList());
    }

    private JSONObject add(String name, Map<?, ?>... versions) throws Exception {
        // uname is the name plus "-u", which the copy and getInfo checks rely on.
        return call(post("/api/v1/workflow/add"), Map.of("name", name, "uname", name + "-u",
                "versions", List.of(versions)));
    }

    /**
     * A version whose graph holds one node of the given type.
     */
    private static Map<String, Object> version(String name, String nodeType) {
        // The graph has one node n1 with a text input, one feed point giving that input "hello",
        // and one fetch point on its output.
        Map<String, Object> graph = JSON.parseObject("""
                {"nodes":{"n1":{"nodeId":"n1","nodeType":"%s","inputVars":[{"name":"text","valueType":"str"}]}},
                 "feedPoints":{"n1.input.text":"hello"},"fetchPoints":["n1.output.text"]}""".formatted(nodeType));
        // A mutable HashMap lets tests put an "id" so the entry edits an existing version. Cover
        // and info text embed the version name so each version can be identified.
        return new HashMap<>(Map.of("versionName", name, "description", "about " + name, "graphSchema", graph,
                "workflowInfo", "info of " + name, "coverImages", List.of(name + " cover")));
    }
}
