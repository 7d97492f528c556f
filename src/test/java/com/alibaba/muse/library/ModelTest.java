/*
 * Exercises the local model routes through the mock MVC client, including how model files are
 * copied into the work folder. addModel posts a LoRA model with the given versions, version builds
 * one version body, and sourceFile writes a small file under a fresh user-files folder to act as
 * the user's weights. Tests then check the JSON replies, the repository rows and the files on
 * disk, whose copies are expected under res/model/<uname>/<versionName> in the work folder. Unames
 * carry random UUIDs so list counts and folder paths stay distinct across tests.
 */
package com.alibaba.muse.library;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.alibaba.muse.common.persistence.entity.table.ModelVersionTableDef.MODEL_VERSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Local models: add, edit, copy, remove, the two list routes, getInfo, the pick lists and the
 * model template, and a version's front info.
 */
class ModelTest extends MuseTestBase {

    /**
     * Read back to check rows that the routes create, change or delete.
     */
    @Autowired
    ModelRepository modelRepository;

    @Autowired
    ModelVersionRepository modelVersionRepository;

    /**
     * add copies each version's file into its own folder, and getInfo returns the versions in
     * request order.
     */
    @Test
    void addCopiesTheFilesIntoTheModelFolderAndGetInfoListsVersionsInOrder() throws Exception {
        String uname = "m" + UUID.randomUUID();
        Path source = sourceFile("a.safetensors");
        // Both versions name the same source file; each gets its own copy in its version folder.
        JSONObject added = addModel(uname, "SD_XL", version("v1", source), version("v2", source));

        JSONObject info = call(get("/api/v1/model/getInfo/" + added.getLong("id")));
        // The type comes from addModel's LoRA, and versionCount counts the two versions sent.
        assertEquals("LoRA", info.getString("type"));
        assertEquals("SD_XL", info.getString("stableDiffusionVersion"));
        assertEquals(2, info.getLongValue("versionCount"));
        JSONArray versions = info.getJSONArray("versions");
        assertEquals(List.of("v1", "v2"), versions.stream().map(v -> ((JSONObject) v).getString("versionName")).toList());
        Path stored = Path.of(versions.getJSONObject(1).getJSONArray("path").getString(0));
        // The second version's file lands at res/model/<uname>/v2/a.safetensors, exists on disk,
        // and its row is marked COMPLETE.
        assertEquals(WORK.resolve("res/model").resolve(uname).resolve("v2/a.safetensors"), stored);
        assertTrue(Files.exists(stored));
        assertEquals(SyncStatus.COMPLETE, modelVersionRepository.getById(versions.getJSONObject(1).getLong("id")).getSyncStatus());
    }

    /**
     * edit treats the version list as the full new set: kept ids are updated, bodies without an id
     * are added, and versions left out are deleted.
     */
    @Test
    void editUpdatesKeptVersionsAddsNewOnesAndDropsTheRest() throws Exception {
        Path source = sourceFile("b.safetensors");
        JSONObject added = addModel("m" + UUID.randomUUID(), "SD_1_5", version("v1", source), version("v2", source));
        // The reply lists versions in request order, so index 1 is v2, kept below, and index 0 is
        // v1, dropped.
        Long kept = added.getJSONArray("versions").getJSONObject(1).getLong("id");
        Long dropped = added.getJSONArray("versions").getJSONObject(0).getLong("id");

        // Giving the body an id marks it as an update of that version instead of a new one.
        Map<String, Object> keptVersion = version("v2-renamed", source);
        keptVersion.put("id", kept);
        // v1 is left out of the list, so afterwards versionCount is 2, with the renamed v2 first
        // and the new v3 second.
        JSONObject edited = call(post("/api/v1/model/edit"), Map.of("id", added.getLong("id"), "name", "edited",
                "type", "Checkpoint", "versions", List.of(keptVersion, version("v3", source))));

        assertEquals("edited", edited.getString("name"));
        assertEquals(2, edited.getLongValue("versionCount"));
        JSONArray versions = edited.getJSONArray("versions");
        assertEquals(kept, versions.getJSONObject(0).getLong("id"));
        assertEquals("v2-renamed", versions.getJSONObject(0).getString("versionName"));
        assertEquals("v3", versions.getJSONObject(1).getString("versionName"));
        assertNull(modelVersionRepository.getById(dropped));
    }

    /**
     * copy makes a new model whose versions have new ids and their own file copies.
     */
    @Test
    void copyMakesANewModelWithItsOwnFiles() throws Exception {
        String uname = "m" + UUID.randomUUID();
        JSONObject added = addModel(uname, "SD_XL", version("v1", sourceFile("c.safetensors")));

        JSONObject copy = call(get("/api/v1/model/copy/" + added.getLong("id")));

        assertNotEquals(added.getLong("id"), copy.getLong("id"));
        // The copy's uname gets _copy appended, and its files go to the folder of that uname, so
        // the two models do not share files.
        assertEquals(uname + "_copy", copy.getString("uname"));
        JSONObject version = copy.getJSONArray("versions").getJSONObject(0);
        assertNotEquals(added.getJSONArray("versions").getJSONObject(0).getLong("id"), version.getLong("id"));
        Path copied = Path.of(version.getJSONArray("path").getString(0));
        assertEquals(WORK.resolve("res/model").resolve(uname + "_copy").resolve("v1/c.safetensors"), copied);
        assertTrue(Files.exists(copied));
    }

    /**
     * remove deletes the model row, its version rows and the files copied into the model folder,
     * leaving files at the user's paths.
     */
    @Test
    void removeDeletesTheModelItsVersionsAndTheirFilesButNotTheUsersFile() throws Exception {
        Path source = sourceFile("d.safetensors");
        // a file not on this machine when added is kept at its own path, and stays the user's
        Path late = source.resolveSibling("late.safetensors");
        JSONObject added = addModel("m" + UUID.randomUUID(), "SD_XL", version("v1", source), version("v2", late));
        Long id = added.getLong("id");
        Path stored = Path.of(added.getJSONArray("versions").getJSONObject(0).getJSONArray("path").getString(0));
        // The late file is written only after add, so add could not copy it and the version keeps
        // pointing at the user's path.
        Files.writeString(late, "weights");

        assertEquals("true", text(delete("/api/v1/model/remove/" + id)));

        assertNull(modelRepository.getById(id));
        assertEquals(0, modelVersionRepository.count(MODEL_VERSION.MODEL_ID.eq(id)));
        // The copied file is gone, while the original source and the late file at the user's path
        // remain.
        assertFalse(Files.exists(stored));
        assertTrue(Files.exists(source));
        assertTrue(Files.exists(late));
    }

    /**
     * The list routes offer only models with a complete version, filtered by name, type and base
     * version.
     */
    @Test
    void listOffersModelsWithACompleteVersionFilteredByNameTypeAndBaseVersion() throws Exception {
        String name = "list" + UUID.randomUUID();
        Path source = sourceFile("e.safetensors");
        Long complete = addModel(name + "a", "SD_XL", version("v1", source)).getLong("id");
        JSONObject active = addModel(name + "b", "SD_XL", version("v1", source));
        // Setting the second model's only version to ACTIVE leaves it without a complete version,
        // so only the first model matches.
        modelVersionRepository.updateById(ModelVersionDO.builder()
                .id(active.getJSONArray("versions").getJSONObject(0).getLong("id"))
                .syncStatus(SyncStatus.ACTIVE).build());

        // Both routes are expected to apply the same filters and give the same page shape.
        for (String route : List.of("/api/v1/model/list", "/api/v1/dolphin/models/canvas")) {
            JSONObject page = call(post(route), Map.of("modelName", name, "modelType", "LoRA",
                    "stableDiffusionVersions", "SD_XL"));
            assertEquals(1, page.getLongValue("totalRow"));
            JSONObject model = page.getJSONArray("records").getJSONObject(0);
            assertEquals(complete, model.getLong("id"));
            // Versions in the list reply carry the version name under name and the first cover
            // image as an object with a url.
            assertEquals("v1", model.getJSONArray("versions").getJSONObject(0).getString("name"));
            assertEquals("cover.png", model.getJSONArray("versions").getJSONObject(0)
                    .getJSONObject("firstCoverImage").getString("url"));
        }
        // A type or base version the models lack gives zero, while ALL in both fields matches any
        // value, so the count is back to 1.
        assertEquals(0, call(post("/api/v1/model/list"), Map.of("modelName", name, "modelType", "Checkpoint"))
                .getLongValue("totalRow"));
        assertEquals(0, call(post("/api/v1/model/list"), Map.of("modelName", name, "stableDiffusionVersions", "SD_3"))
                .getLongValue("totalRow"));
        assertEquals(1, call(post("/api/v1/model/list"), Map.of("modelName", name, "modelType", "ALL",
                "stableDiffusionVersions", "ALL")).getLongValue("totalRow"));
    }

    /**
     * The pick lists and the model template offer fixed choices, checked at known positions.
     */
    @Test
    void pickListsAndTheModelTemplateOfferTheirChoices() throws Exception {
        JSONArray types = JSON.parseArray(text(get("/api/v1/model/listModelType")));
        assertEquals("Checkpoint", types.getJSONObject(0).getString("value"));
        JSONArray sdVersions = JSON.parseArray(text(get("/api/v1/model/listStableDiffusionVersion")));
        // Four Stable Diffusion versions are offered, while the model type list begins with
        // Checkpoint.
        assertEquals(4, sdVersions.size());

        JSONObject candidates = call(get("/api/v1/template/model/defaultTemplate")).getJSONObject("selectiveFieldsCandidates");
        assertEquals("PUBLIC", candidates.getJSONArray("supportModelHubTypeList").getJSONObject(0).getString("value"));
        // In the template the second base version entry has value SD_XL and the shown label SDXL.
        JSONObject sdxl = candidates.getJSONArray("supportSDVersionList").getJSONObject(1);
        assertEquals("SD_XL", sdxl.getString("value"));
        assertEquals("SDXL", sdxl.getString("label"));
    }

    /**
     * Front info joins the model's name and type onto the version and exposes the version's origin
     * id.
     */
    @Test
    void frontInfoJoinsTheModelsNameAndTypeAndTheOriginVersionId() throws Exception {
        JSONObject added = addModel("m" + UUID.randomUUID(), "SD_XL", version("v1", sourceFile("f.safetensors")));
        Long versionId = added.getJSONArray("versions").getJSONObject(0).getLong("id");
        // originId 77 is set through the version update route, which answers true.
        assertEquals("true", text(put("/api/v1/modelVersion/update"), Map.of("id", versionId, "originId", 77)));

        JSONObject front = call(get("/api/v1/modelVersion/getFrontInfo/" + versionId));

        assertEquals(added.getString("name"), front.getString("modelName"));
        assertEquals("LoRA", front.getString("modelType"));
        assertEquals(77L, front.getLong("originModelVersionId"));
    }

    /**
     * Refusals of add, edit, copy, getFrontInfo and version removal each give code 90000 with
     * their own message.
     */
    @Test
    void emptyVersionListsUnknownIdsAndTheLastVersionAreRefused() throws Exception {
        JSONObject added = addModel("m" + UUID.randomUUID(), "SD_XL", version("v1", sourceFile("g.safetensors")));
        Long versionId = added.getJSONArray("versions").getJSONObject(0).getLong("id");

        assertError(90000, "模型版本不能为空", call(post("/api/v1/model/add"), Map.of("name", "x", "versions", List.of())));
        // An edit body with no versions is refused with the same message as an add with an empty
        // list.
        assertError(90000, "模型版本不能为空", call(post("/api/v1/model/edit"), Map.of("id", added.getLong("id"))));
        // A single empty version object gets past the empty check, so the unknown model id is what
        // fails.
        assertError(90000, "模型不存在", call(post("/api/v1/model/edit"), Map.of("id", -1, "versions", List.of(Map.of()))));
        assertError(90000, "模型版本不存在", call(post("/api/v1/model/edit"), Map.of("id", added.getLong("id"),
                "versions", List.of(Map.of("id", -1)))));
        assertError(90000, "模型不存在", call(get("/api/v1/model/copy/-1")));
        assertError(90000, "本地不存在该模型", call(get("/api/v1/modelVersion/getFrontInfo/-1")));
        assertError(90000, "模型版本不存在", call(delete("/api/v1/modelVersion/remove/-1")));
        // The model's only version cannot be removed, and the refused removal leaves its status at
        // COMPLETE.
        assertError(90000, "模型版本只有一个", call(delete("/api/v1/modelVersion/remove/" + versionId)));
        assertEquals(SyncStatus.COMPLETE, modelVersionRepository.getById(versionId).getSyncStatus());
    }

    /**
     * Posts a LoRA model named <uname>-name with the given base version and version bodies, and
     * returns the reply.
     */
    private JSONObject addModel(String uname, String sdVersion, Map<?, ?>... versions) throws Exception {
        return call(post("/api/v1/model/add"), Map.of("name", uname + "-name", "uname", uname, "type", "LoRA",
                "stableDiffusionVersion", sdVersion, "versions", List.of(versions)));
    }

    /**
     * Returned as a mutable HashMap so a test can add an id to mark an existing version.
     */
    private static Map<String, Object> version(String name, Path file) {
        return new HashMap<>(Map.of("versionName", name, "format", "safetensors",
                "path", List.of(file.toString()), "coverImages", List.of("cover.png"),
                "stableDiffusionVersion", "SD_XL"));
    }

    /**
     * Each call writes the text weights into a new random folder, so tests can reuse a file name
     * without clashing.
     */
    private static Path sourceFile(String name) throws Exception {
        Path dir = Files.createDirectories(WORK.resolve("user-files").resolve(UUID.randomUUID().toString()));
        return Files.writeString(dir.resolve(name), "weights");
    }
}
