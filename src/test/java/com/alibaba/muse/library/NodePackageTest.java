/*
 * Exercises the node-package endpoints end to end and checks both the JSON they return and the
 * database rows and folders they leave behind. Each test makes a package whose uname is "p" plus a
 * random UUID. This keeps tests apart in the shared database and in the res/node_package tree
 * under WORK. Packages come from addPackage. Each of its versions is built by version() and points
 * at a temporary `.nodebin` zip written by nodebin(). The repositories then read rows back
 * directly, and some tests change rows through them to reach states the API cannot produce.
 */
package com.alibaba.muse.library;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.infra.repository.EnvRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.alibaba.muse.common.persistence.entity.table.EnvTableDef.ENV;
import static com.alibaba.muse.common.persistence.entity.table.NodeTableDef.NODE;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef.NODE_PACKAGE_VERSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Node packages added from `.nodebin` zips (unzipped under the resource folder with their env and
 * node rows), their versions and nodes, and the canvas side panel.
 */
class NodePackageTest extends MuseTestBase {

    /**
     * These repositories read back what the endpoints wrote. Some tests also write through them to
     * set up a case, such as a version with no env row or a version that is not COMPLETE.
     */
    @Autowired
    NodePackageRepository nodePackageRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    @Autowired
    EnvRepository envRepository;

    @Autowired
    NodeRepository nodeRepository;

    @Test
    void addUnzipsEachVersionWithItsEnvAndNodesAndVersionInfoGroupsThem() throws Exception {
        String uname = "p" + UUID.randomUUID();
        // Both types share the prefix uname, so nodebin puts them in the single group "group
        // <uname>", which the nodeGroupVO checks below expect.
        JSONObject pkg = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A", uname + ".B")));

        JSONObject version = pkg.getJSONArray("versions").getJSONObject(0);
        assertEquals("COMPLETE", version.getString("syncStatus"));
        assertEquals("b1", version.getString("buildId"));
        // The unzip folder is WORK/res/node_package/<uname>/<versionName>, and the version's
        // returned path must equal its string form exactly.
        Path dir = WORK.resolve("res/node_package").resolve(uname).resolve("0.0.1");
        assertEquals(dir.toString(), version.getString("path"));
        assertTrue(Files.exists(dir.resolve("site-packages/demo/__init__.py")));
        // Node rows carry the package uname as packageName, not the display name "<uname>-name"
        // that addPackage sends.
        assertEquals(uname, nodeRepository.list(NODE.PACKAGE_VERSION_ID.eq(version.getLong("id"))).get(0).getPackageName());

        JSONObject info = call(get("/api/v1/nodePackageVersion/getInfo/" + version.getLong("id")));
        JSONObject env = info.getJSONObject("envVO");
        // The env path is the version folder's site-packages subfolder. Requirements and python
        // version come from the package_schema.json that nodebin wrote.
        assertEquals(dir.resolve("site-packages").toString(), env.getString("path"));
        assertEquals(List.of("numpy"), env.getJSONArray("requirements").toJavaList(String.class));
        assertEquals("3.10", env.getString("pythonVersion"));
        JSONObject groups = info.getJSONObject("nodeGroupVO");
        // The count of 2 is one node per type given to nodebin.
        assertEquals(2, groups.getIntValue("count"));
        assertEquals("group " + uname, groups.getJSONArray("groups").getJSONObject(0).getString("groupName"));
        assertEquals(List.of(uname + ".A", uname + ".B"), groups.getJSONArray("groups").getJSONObject(0)
                .getJSONArray("nodes").stream().map(n -> ((JSONObject) n).getString("type")).toList());
    }

    @Test
    void editReplacesAChangedZipAddsNewVersionsAndRemovesDroppedOnes() throws Exception {
        String uname = "p" + UUID.randomUUID();
        // Two versions, so the edit below can drop 0.0.2 by leaving it out and still keep at least
        // one version.
        JSONObject pkg = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A")),
                version("0.0.2", nodebin("b2", uname + ".A")));
        JSONObject first = pkg.getJSONArray("versions").getJSONObject(0);
        Long dropped = pkg.getJSONArray("versions").getJSONObject(1).getLong("id");

        // Sending the existing id with a new zip makes the edit replace this version's contents:
        // buildId becomes b1-new and it now holds two types.
        Map<String, Object> replaced = version("0.0.1", nodebin("b1-new", uname + ".A", uname + ".B"));
        replaced.put("id", first.getLong("id"));
        // The versions list is the complete new set. 0.0.2 is missing, so it is removed. 0.0.3 has
        // no id, so it is added.
        JSONObject edited = call(post("/api/v1/nodePackage/edit"), Map.of("id", pkg.getLong("id"), "name", "renamed",
                "versions", List.of(replaced, version("0.0.3", nodebin("b3", uname + ".A")))));

        assertEquals("renamed", edited.getString("name"));
        JSONArray versions = edited.getJSONArray("versions");
        assertEquals(List.of("0.0.1", "0.0.3"), versions.stream().map(v -> ((JSONObject) v).getString("versionName")).toList());
        assertEquals("b1-new", versions.getJSONObject(0).getString("buildId"));
        // Two nodes, not three (one old plus two new), shows the version's old node rows were
        // replaced rather than appended to. The env list likewise holds only the new buildId.
        assertEquals(2, nodeRepository.count(NODE.PACKAGE_VERSION_ID.eq(first.getLong("id"))));
        assertEquals(List.of("b1-new"), envRepository.list(ENV.PACKAGE_VERSION_ID.eq(first.getLong("id"))).stream()
                .map(EnvDO::getBuildId).toList());
        assertEquals("COMPLETE", versions.getJSONObject(1).getString("syncStatus"));
        // A dropped version loses its row, its env rows and its unzip folder.
        assertNull(nodePackageVersionRepository.getById(dropped));
        assertEquals(0, envRepository.count(ENV.PACKAGE_VERSION_ID.eq(dropped)));
        assertFalse(Files.exists(WORK.resolve("res/node_package").resolve(uname).resolve("0.0.2")));
    }

    @Test
    void copyDuplicatesTheFolderAndTheVersionEnvAndNodeRows() throws Exception {
        String uname = "p" + UUID.randomUUID();
        JSONObject pkg = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A")));

        JSONObject copy = call(get("/api/v1/nodePackage/copy/" + pkg.getLong("id")));

        // The copy's uname is the original's plus "_copy". Its folder, env path and node
        // packageName all follow the new uname, while the node type keeps the original prefix.
        assertEquals(uname + "_copy", copy.getString("uname"));
        Long versionId = copy.getJSONArray("versions").getJSONObject(0).getLong("id");
        Path dir = WORK.resolve("res/node_package").resolve(uname + "_copy").resolve("0.0.1");
        assertEquals(dir.toString(), copy.getJSONArray("versions").getJSONObject(0).getString("path"));
        assertTrue(Files.exists(dir.resolve("site-packages/demo/__init__.py")));
        assertEquals(dir.resolve("site-packages").toString(), envRepository.getOne(ENV.PACKAGE_VERSION_ID.eq(versionId)).getPath());
        NodeDO node = nodeRepository.getOne(NODE.PACKAGE_VERSION_ID.eq(versionId));
        assertEquals(uname + "_copy", node.getPackageName());
        assertEquals(uname + ".A", node.getType());
    }

    @Test
    void copyOfAVersionWithoutEnvCopiesItsVersionAndNodes() throws Exception {
        String uname = "p" + UUID.randomUUID();
        JSONObject pkg = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A")));
        // Deleting the env row directly creates a version without an env. The copy must still
        // succeed, with no env row and its single node row.
        envRepository.remove(ENV.PACKAGE_VERSION_ID.eq(pkg.getJSONArray("versions").getJSONObject(0).getLong("id")));

        JSONObject copy = call(get("/api/v1/nodePackage/copy/" + pkg.getLong("id")));

        Long versionId = copy.getJSONArray("versions").getJSONObject(0).getLong("id");
        assertEquals(0, envRepository.count(ENV.PACKAGE_VERSION_ID.eq(versionId)));
        assertEquals(1, nodeRepository.count(NODE.PACKAGE_VERSION_ID.eq(versionId)));
    }

    @Test
    void foldersOutsideTheResourceFolderThatAVersionPointedAtAreKeptOnEditAndRemove() throws Exception {
        String uname = "p" + UUID.randomUUID();
        JSONObject pkg = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A")));
        Long versionId = pkg.getJSONArray("versions").getJSONObject(0).getLong("id");
        // Both folders lie outside res/node_package, unlike the unzip folders.
        Path first = Files.createDirectories(WORK.resolve("dev-" + UUID.randomUUID()));
        Path second = Files.createDirectories(WORK.resolve("dev-" + UUID.randomUUID()));

        // The version is pointed first at one folder and then at the other. Switching away from
        // the first folder must not delete it.
        for (Path dir : List.of(first, second)) {
            call(post("/api/v1/nodePackage/edit"), Map.of("id", pkg.getLong("id"),
                    "versions", List.of(Map.of("id", versionId, "versionName", "0.0.1", "path", dir.toString()))));
        }
        assertTrue(Files.exists(first));
        // Removing the package leaves the outside folder the version last pointed at, in contrast
        // to the unzip folder deleted in the next test.
        assertEquals("true", text(delete("/api/v1/nodePackage/remove/" + pkg.getLong("id"))));
        assertTrue(Files.exists(second));
    }

    @Test
    void removeDeletesTheFoldersAndAllRowsOfThePackage() throws Exception {
        String uname = "p" + UUID.randomUUID();
        JSONObject pkg = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A")));
        Long versionId = pkg.getJSONArray("versions").getJSONObject(0).getLong("id");

        assertEquals("true", text(delete("/api/v1/nodePackage/remove/" + pkg.getLong("id"))));

        assertNull(nodePackageRepository.getById(pkg.getLong("id")));
        assertEquals(0, nodePackageVersionRepository.count(NODE_PACKAGE_VERSION.PACKAGE_ID.eq(pkg.getLong("id"))));
        assertEquals(0, envRepository.count(ENV.PACKAGE_VERSION_ID.eq(versionId)));
        assertEquals(0, nodeRepository.count(NODE.PACKAGE_VERSION_ID.eq(versionId)));
        // The unzip folder inside the resource folder is deleted along with every package,
        // version, env and node row.
        assertFalse(Files.exists(WORK.resolve("res/node_package").resolve(uname).resolve("0.0.1")));
    }

    @Test
    void favoriteListGetInfoAndPageShowThePackage() throws Exception {
        String uname = "p" + UUID.randomUUID();
        Long id = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A"))).getLong("id");

        // Favorite and unfavorite are GETs that answer the text "true". getInfo then shows the
        // flag as 1 or 0.
        assertEquals("true", text(get("/api/v1/nodePackage/favorite/" + id)));
        assertEquals(1, call(get("/api/v1/nodePackage/getInfo/" + id)).getIntValue("favorite"));
        assertEquals("true", text(get("/api/v1/nodePackage/unfavorite/" + id)));
        assertEquals(0, call(get("/api/v1/nodePackage/getInfo/" + id)).getIntValue("favorite"));

        // The list endpoint answers a bare JSON array, so it is read as text and parsed. The
        // search is by id because packages from other tests are also listed.
        JSONObject listed = JSON.parseArray(text(get("/api/v1/nodePackage/list"))).stream().map(p -> (JSONObject) p)
                .filter(p -> id.equals(p.getLong("id"))).findFirst().orElseThrow();
        assertEquals("0.0.1", listed.getJSONArray("versions").getJSONObject(0).getString("versionName"));
        // The very large pageSize puts the new package on page 1, however many rows other tests
        // left.
        JSONObject page = call(get("/api/v1/nodePackage/page?pageNumber=1&pageSize=10000"));
        assertTrue(page.getJSONArray("records").stream().anyMatch(p -> id.equals(((JSONObject) p).getLong("id"))));
    }

    @Test
    void aFavoriteNodeTypeStaysFavoriteInNewVersionsUntilUnfavorited() throws Exception {
        String uname = "p" + UUID.randomUUID();
        JSONObject pkg = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A")));
        JSONObject first = pkg.getJSONArray("versions").getJSONObject(0);
        Long nodeId = nodeRepository.getOne(NODE.PACKAGE_VERSION_ID.eq(first.getLong("id"))).getId();

        assertEquals("true", text(get("/api/v1/node/favorite/" + nodeId)));
        assertEquals(1, call(get("/api/v1/node/getInfo/" + nodeId)).getIntValue("favorite"));
        // The kept version is sent with its id, name and current path but no new zip, so it stays
        // as it was while 0.0.2 is added.
        Map<String, Object> kept = new HashMap<>(Map.of("id", first.getLong("id"), "versionName", "0.0.1",
                "path", first.getString("path")));
        JSONObject edited = call(post("/api/v1/nodePackage/edit"), Map.of("id", pkg.getLong("id"),
                "versions", List.of(kept, version("0.0.2", nodebin("b2", uname + ".A")))));
        // The type uname.A node in the new version 0.0.2 starts with favorite 1 because that type
        // was favorited in 0.0.1.
        Long newVersionId = edited.getJSONArray("versions").getJSONObject(1).getLong("id");
        assertEquals(1, nodeRepository.getOne(NODE.PACKAGE_VERSION_ID.eq(newVersionId)).getFavorite());

        assertEquals("true", text(get("/api/v1/node/unfavorite/" + nodeId)));
        assertEquals(0, call(get("/api/v1/node/getInfo/" + nodeId)).getIntValue("favorite"));
    }

    @Test
    void canvasPanelOffersTheNewestCompleteVersionOfEachPackageAndTheFavoriteNodes() throws Exception {
        String uname = "p" + UUID.randomUUID();
        // The version names show that versions are compared part by part as numbers. As text,
        // "0.0.9" sorts above "0.0.10", so offering 0.0.10 proves numeric order.
        JSONObject pkg = addPackage(uname, version("0.0.9", nodebin("b9", uname + ".A")),
                version("0.0.10", nodebin("b10", uname + ".A", uname + ".B")),
                version("0.1.0", nodebin("b100", uname + ".A")));
        JSONArray versions = pkg.getJSONArray("versions");
        // Index 1 is 0.0.10, because versions come back in the order they were added.
        Long newest = versions.getJSONObject(1).getLong("id");
        // Setting 0.1.0 to ACTIVE takes it out of the panel's choice, so 0.0.10 becomes the newest
        // COMPLETE version.
        nodePackageVersionRepository.updateById(NodePackageVersionDO.builder()
                .id(versions.getJSONObject(2).getLong("id")).syncStatus(SyncStatus.ACTIVE).build());
        // The B node exists only in 0.0.10, so its favorite link must point at that version.
        NodeDO favorite = nodeRepository.getOne(NODE.PACKAGE_VERSION_ID.eq(newest).and(NODE.TYPE.eq(uname + ".B")));
        text(get("/api/v1/node/favorite/" + favorite.getId()));

        JSONObject panel = call(get("/api/v1/node/canvasPanel"));

        JSONObject offered = panel.getJSONArray("nodePackages").stream().map(p -> (JSONObject) p)
                .filter(p -> pkg.getLong("id").equals(p.getLong("id"))).findFirst().orElseThrow();
        // Only one version per package is offered. Its node count of 2 confirms it is 0.0.10, the
        // only version holding both A and B.
        assertEquals(1, offered.getJSONArray("versions").size());
        JSONObject version = offered.getJSONArray("versions").getJSONObject(0);
        assertEquals("0.0.10", version.getString("versionName"));
        assertEquals(2, version.getJSONObject("nodeGroupVO").getIntValue("count"));
        JSONObject node = panel.getJSONArray("favoriteNodes").stream().map(n -> (JSONObject) n)
                .filter(n -> favorite.getId().equals(n.getLong("id"))).findFirst().orElseThrow();
        assertEquals(pkg.getLong("id"), node.getLong("packageId"));
        assertEquals("0.0.10", node.getString("packageVersion"));
    }

    @Test
    void emptyOrBadVersionsUnknownIdsAndTheLastVersionAreRefused() throws Exception {
        String uname = "p" + UUID.randomUUID();
        JSONObject pkg = addPackage(uname, version("0.0.1", nodebin("b1", uname + ".A")));
        Long versionId = pkg.getJSONArray("versions").getJSONObject(0).getLong("id");
        // The package count is taken first, to prove the refused adds below create no rows.
        long packages = nodePackageRepository.count();

        // Each refusal is matched by error code and a fragment of the service's message, so these
        // strings must follow the service's texts.
        assertError(90000, "版本不能为空", call(post("/api/v1/nodePackage/add"), Map.of("uname", "x", "versions", List.of())));
        assertError(90000, "zipPath不能为空", call(post("/api/v1/nodePackage/add"), Map.of("uname", "x",
                "versions", List.of(Map.of("versionName", "0.0.1")))));
        // "1.0" has two parts, and the refusal names the x.y.z form a version name must take.
        assertError(90000, "x.y.z", call(post("/api/v1/nodePackage/add"), Map.of("uname", "x",
                "versions", List.of(Map.of("versionName", "1.0", "path", "a.nodebin")))));
        assertEquals(packages, nodePackageRepository.count());
        assertError(90000, "节点包版本不能为空", call(post("/api/v1/nodePackage/edit"), Map.of("id", pkg.getLong("id"))));
        assertError(90000, "节点包不存在", call(post("/api/v1/nodePackage/edit"), Map.of("id", -1,
                "versions", List.of(Map.of("path", "a.nodebin")))));
        assertError(90000, "节点包不存在", call(get("/api/v1/nodePackage/copy/-1")));
        // An unknown version id on getInfo surfaces "No value present", the message Optional.get
        // throws when empty.
        assertError(90000, "No value present", call(get("/api/v1/nodePackageVersion/getInfo/-1")));
        assertError(90000, "节点包版本不存在", call(delete("/api/v1/nodePackageVersion/remove/-1")));
        // Removing a package's only version is refused, and its folder must still exist
        // afterwards.
        assertError(90000, "节点包版本只有一个", call(delete("/api/v1/nodePackageVersion/remove/" + versionId)));
        assertTrue(Files.exists(Path.of(pkg.getJSONArray("versions").getJSONObject(0).getString("path"))));
    }

    /**
     * The display name is uname + "-name". The parsed answer holds the package id and its versions
     * in the given order.
     */
    private JSONObject addPackage(String uname, Map<?, ?>... versions) throws Exception {
        return call(post("/api/v1/nodePackage/add"), Map.of("name", uname + "-name", "uname", uname,
                "description", "d", "versions", List.of(versions)));
    }

    /**
     * A mutable HashMap is returned so tests can put an "id" to turn a new version into an edit of
     * an existing one.
     */
    private static Map<String, Object> version(String name, Path zip) {
        return new HashMap<>(Map.of("versionName", name, "path", zip.toString(), "coverImages", List.of("c.png")));
    }

    /**
     * A `.nodebin` zip: the package schema, one node per type in one group, and site-packages.
     */
    private static Path nodebin(String buildId, String... types) throws Exception {
        // Each type's group is "group " plus the text before its last dot, e.g. "p1.A" gives
        // "group p1", so types from one uname share a group. Each node has one int input x.
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (String type : types) {
            String group = "group " + type.substring(0, type.lastIndexOf('.'));
            nodes.add(Map.of("name", type, "type", type, "groupId", group, "groupName", group,
                    "inputs", List.of(Map.of("name", "x", "valueType", "int")), "argsOrder", List.of("x")));
        }
        // The zip holds package_schema.json, node_schema.json and an empty
        // site-packages/demo/__init__.py, whose presence the tests check after unzip. The
        // arguments alternate entry name and content.
        return zip(Files.createTempFile(WORK, "pkg", ".nodebin"), "package_schema.json", JSON.toJSONString(Map.of(
                "packageBuildId", buildId, "packagePythonVersion", "3.10", "maintainer", "me",
                "packageEnvRequirements", List.of("numpy"))), "node_schema.json", JSON.toJSONString(nodes),
                "site-packages/demo/__init__.py", "");
    }
}
