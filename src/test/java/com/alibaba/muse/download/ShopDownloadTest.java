/*
 * Runs the successful download path for each resource kind. A test writes hub JSON and files,
 * posts the start request with the cookie header, polls until the local row reaches COMPLETE, then
 * reads it back through the info endpoints and the files on disk. The static helpers and constants
 * are also used by the other download tests. hubPath and hubUrl pair up: a file written at
 * hubPath("files/x") is fetched from hubUrl("x"), as the log check for /t7/7101.png shows.
 * Workflow versions differ from the rest and are checked as canvases.
 */
package com.alibaba.muse.download;

import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.infra.repository.EnvRepository;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.jayway.jsonpath.JsonPath;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static com.alibaba.muse.common.persistence.entity.table.EnvTableDef.ENV;
import static com.alibaba.muse.common.persistence.entity.table.ImageMediaTableDef.IMAGE_MEDIA;
import static com.alibaba.muse.common.persistence.entity.table.ModelVersionTableDef.MODEL_VERSION;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef.NODE_PACKAGE_VERSION;
import static com.alibaba.muse.common.persistence.entity.table.NodeTableDef.NODE;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * download/start and batch/download/start: the shop and hub are read, aria2 fetches each file with
 * the user's cookie, and the post-processing job finishes every kind of resource.
 */
class ShopDownloadTest extends MuseTestBase {

    /**
     * Sent as the Muse-Cookie header on every start request; the image test then finds this value
     * in the hub's request log.
     */
    static final String COOKIE = "t7-cookie";

    /**
     * A JSON fragment spliced into hub documents; it carries its own quotes, so it is inserted
     * bare between commas.
     */
    static final String MODIFIED = "\"gmtModified\":1700000000000,\"operatorName\":\"alice\"";

    @Autowired
    ImageMediaRepository imageMediaRepository;

    @Autowired
    ModelVersionRepository modelVersionRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    @Autowired
    EnvRepository envRepository;

    @Autowired
    NodeRepository nodeRepository;

    /**
     * The stored image must be fetchable from the url the info endpoint reports and byte-identical
     * to the hub's PNG, and the hub must have received the request with the cookie.
     */
    @Test
    void imageIsStoredInMinioUnderItsLibraryUrl() throws Exception {
        // The 2x2 image matches the width and height given in the hub JSON below.
        byte[] png = png();
        Files.write(hubPath("files/t7/7101.png"), png);
        hubFile("api/v1/aigc/picture/7101.json", """
                {"Title":"cat7101","URL":"%s","PictureId":7101,"Labels":["cat"],"Description":"a cat",
                 "MuseImageDetail":{"image":{%s,"sourceType":"MUSE_PREDICT","width":2,"height":2}}}"""
                .formatted(hubUrl("t7/7101.png"), MODIFIED));

        start(mvc, "MUSE_IMAGE_MEDIA", 7101).andExpect(content().string("true"));

        Long id = imageMediaRepository.getOne(IMAGE_MEDIA.ORIGIN_ID.eq(7101L)).getId();
        // Polled because storing happens after start returns.
        assertTrue(await(60, () -> imageMediaRepository.getById(id).getSyncStatus() == SyncStatus.COMPLETE));
        // size must equal the PNG's byte count, so the whole file was stored.
        String image = mvc.perform(get("/api/v1/imageMedia/getInfo/" + id))
                .andExpect(jsonPath("$.mediaType").value("IMAGE"))
                .andExpect(jsonPath("$.size").value(png.length))
                .andReturn().getResponse().getContentAsString();
        // Opens the reported url directly, so it must be reachable outside the application, and
        // compares every byte.
        try (InputStream in = URI.create(JsonPath.read(image, "$.url")).toURL().openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        // One log line must name both the requested path and the cookie value in quotes.
        assertTrue(Files.readAllLines(WORK.resolve("hub.log")).stream()
                .anyMatch(line -> line.contains("GET /t7/7101.png") && line.contains("cookie='" + COOKIE + "'")));
    }

    /**
     * configuration.json's model_file_location decides what is fetched: the two listed files, one
     * of them in a subfolder, are downloaded, and README.md is not, though the hub has it.
     */
    @Test
    void modelVersionGetsEveryFileItsConfigurationNames() throws Exception {
        hubFile("models/t7org/m7201/v1/configuration.json", "{\"model_file_location\":[\"unet/a.safetensors\",\"b.safetensors\"]}");
        hubFile("models/t7org/m7201/v1/unet/a.safetensors", "aaaa");
        hubFile("models/t7org/m7201/v1/b.safetensors", "bbbbbbbb");
        hubFile("models/t7org/m7201/v1/README.md", "not a model file");
        // The model URL names the org, model and revision; the hub files sit under
        // models/t7org/m7201/v1, and %1$s reuses MODIFIED in both places.
        hubFile("api/v1/muse/model/get/7201.json", """
                {"model":{"id":7201,%1$s,"modelName":"m7201","showName":"Model 7201","modelType":"LoRA",
                          "stableDiffusionVersion":"SD_XL","versionCount":1},
                 "versions":[{"id":7202,"coverImages":[{"url":"http://127.0.0.1/c.png"}],
                              "modelVersion":{"id":7202,%1$s,"versionName":"v1","triggerWords":"[\\"cat\\"]",
                                              "format":"safetensors","stableDiffusionVersion":"SD_XL",
                                              "modelUrl":"modelscope://t7org/m7201?revision=v1"}}]}"""
                .formatted(MODIFIED));

        start(mvc, "MUSE_MODEL", 7201, 7202).andExpect(content().string("true"));

        ModelVersionDO version = modelVersionRepository.getOne(MODEL_VERSION.ORIGIN_ID.eq(7202L));
        assertTrue(await(60, () -> modelVersionRepository.getById(version.getId()).getSyncStatus() == SyncStatus.COMPLETE));
        String model = mvc.perform(get("/api/v1/model/getInfo/" + version.getModelId()))
                .andExpect(jsonPath("$.versions[0].syncStatus").value("COMPLETE"))
                .andReturn().getResponse().getContentAsString();
        // The local layout keeps the org, model and revision folders and each file's relative
        // path, such as unet/a.safetensors.
        Path dir = WORK.resolve("res/model/t7org/m7201/v1");
        // Compared as sets, so the order of the paths does not matter, but an extra entry such as
        // README.md would fail.
        List<String> paths = JsonPath.read(model, "$.versions[0].path");
        assertEquals(Set.of(dir.resolve("unet/a.safetensors").toString(), dir.resolve("b.safetensors").toString()), Set.copyOf(paths));
        assertEquals("aaaa", Files.readString(dir.resolve("unet/a.safetensors")));
        assertEquals("bbbbbbbb", Files.readString(dir.resolve("b.safetensors")));
        // Size is the sum of the two listed files, 4 + 8 = 12 bytes; README.md's 16 bytes are not
        // counted.
        assertEquals(12L, modelVersionRepository.getById(version.getId()).getSize());
    }

    /**
     * One zip serves both versions. Each version is unpacked into its own folder, its env and
     * declared nodes are registered, and the info endpoint lists the versions as 1.0.0 then 1.1.0.
     */
    @Test
    void nodePackageVersionsAreUnzippedWithTheirEnvAndNodesAndListedInOrder() throws Exception {
        // The zip is built from name and content pairs: package metadata, one node declaration and
        // a Python module under site-packages.
        zip(hubPath("files/t7/pkg7301.zip"), "package_schema.json", """
                        {"packageBuildId":"b7301","packageDescription":"pkg","maintainer":"alice","packagePythonVersion":"3.10",
                         "baseEnvName":"base","packageEnvRequirements":["numpy"],"packageEnvInstalledPackages":["numpy==1.0"]}""",
                "node_schema.json", "[{\"name\":\"Add\",\"type\":\"t7.add\",\"description\":\"adds\"}]",
                "site-packages/t7pkg/__init__.py", "ADD = 1\n");
        hubFile("api/v1/muse/shop/node_package/detail/7301.json", """
                {"id":7301,%s,"nodePackageName":"Pkg 7301","uname":"pkg7301",
                 "versions":[{"id":7302,"versionName":"1.0.0"},{"id":7303,"versionName":"1.1.0"}]}"""
                .formatted(MODIFIED));
        // Each entry is id:name, so split(":") gives the version id at [0] and its name at [1];
        // for example, 7303:1.1.0 gives 7303 and 1.1.0.
        for (String version : List.of("7302:1.0.0", "7303:1.1.0")) {
            hubFile("api/v1/muse/shop/node_package/version/detail/" + version.split(":")[0] + ".json", """
                    {"id":%s,"name":"%s",%s,"coverImages":[{"url":"http://127.0.0.1/c.png"}],
                     "platformInfos":[{"platform":"linux-amd64","fileName":"pkg7301.zip","url":"%s"}]}"""
                    .formatted(version.split(":")[0], version.split(":")[1], MODIFIED, hubUrl("t7/pkg7301.zip")));
        }

        // Three ids are passed: the package, then both versions.
        start(mvc, "MUSE_NODE_PACKAGE", 7301, 7302, 7303).andExpect(content().string("true"));

        NodePackageVersionDO version = nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(7302L));
        // Waits until every version of the package is COMPLETE, not just 7302, so the listing
        // below sees both finished.
        assertTrue(await(60, () -> nodePackageVersionRepository.list(NODE_PACKAGE_VERSION.PACKAGE_ID.eq(version.getPackageId()))
                .stream().allMatch(v -> v.getSyncStatus() == SyncStatus.COMPLETE)));
        String pkg = mvc.perform(get("/api/v1/nodePackage/getInfo/" + version.getPackageId()))
                .andExpect(jsonPath("$.versions[*].versionName").value(contains("1.0.0", "1.1.0")))
                .andExpect(jsonPath("$.versions[0].syncStatus").value("COMPLETE"))
                .andExpect(jsonPath("$.versions[0].buildId").value("b7301"))
                .andReturn().getResponse().getContentAsString();
        // The first version's folder ends in node_package/pkg7301/1.0.0, that is, the uname
        // followed by the version name.
        Path dir = Path.of((String) JsonPath.read(pkg, "$.versions[0].path"));
        assertTrue(dir.endsWith(Path.of("node_package", "pkg7301", "1.0.0")));
        assertEquals("ADD = 1\n", Files.readString(dir.resolve("site-packages/t7pkg/__init__.py")));
        // The env row for this version points at the unpacked site-packages folder, and the node
        // row takes its type t7.add from node_schema.json.
        assertEquals(dir.resolve("site-packages").toString(), envRepository.getOne(ENV.PACKAGE_VERSION_ID.eq(version.getId())).getPath());
        assertEquals("t7.add", nodeRepository.getOne(NODE.PACKAGE_VERSION_ID.eq(version.getId())).getType());
    }

    /**
     * A workflow version becomes a canvas named after the workflow and the version, joined by a
     * colon. Importing another version with the same name adds a second canvas instead of being
     * skipped.
     */
    @Test
    void workflowVersionIsImportedAsACanvas() throws Exception {
        workflow(7401, 7402);

        start(mvc, "MUSE_WORKFLOW", 7401, 7402).andExpect(content().string("true"));

        // The canvas keeps the node type declared in workflowContent.
        canvases("Flow 7401:v1")
                .andExpect(jsonPath("$.totalRow").value(1))
                .andExpect(jsonPath("$.records[0].graphSchema.nodes.n1.nodeType").value("t7.add"));

        // a second version (also named v1) is imported alone, the first one is not imported again
        workflow(7401, 7403);
        // Only the new version 7403 is requested, so the count goes from 1 to 2.
        start(mvc, "MUSE_WORKFLOW", 7401, 7403).andExpect(content().string("true"));
        canvases("Flow 7401:v1").andExpect(jsonPath("$.totalRow").value(2));
    }

    /**
     * The same request appears twice in one batch. The first imports the workflow and the second
     * is refused, so the batch reports success false with a message naming resource 7501.
     */
    @Test
    void batchStartsEachRequestAndReportsTheOnesThatFail() throws Exception {
        workflow(7501, 7502);
        String req = "{\"entityType\":\"MUSE_WORKFLOW\",\"id\":7501,\"versionIds\":[7502]}";

        mvc.perform(post("/api/v1/resourceLib/batch/download/start").header("Muse-Cookie", COOKIE)
                        .contentType(MediaType.APPLICATION_JSON).content("[" + req + "," + req + "]"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message", containsString("resource: 7501 该版本已下载")));

        // The refused duplicate added no canvas.
        canvases("Flow 7501:v1").andExpect(jsonPath("$.totalRow").value(1));
    }

    /**
     * Writes both hub documents a workflow import reads. %1$d reuses the id in the name Flow <id>
     * and the uname flow<id>, and every version is named v1.
     */
    private void workflow(long id, long versionId) throws IOException {
        hubFile("api/v1/muse/shop/workflow/getInfo/" + id + ".json", """
                {"id":%d,%s,"workflowName":"Flow %1$d","uname":"flow%1$d"}""".formatted(id, MODIFIED));
        // workflowContent is JSON text held as a string value, hence the doubled escaping; it
        // declares one node n1 of type t7.add.
        hubFile("api/v1/muse/shop/workflowVersion/getVersionInfo/" + versionId + ".json", """
                {"id":%d,%s,"versionName":"v1","coverImages":[{"url":"http://127.0.0.1/c.png"}],
                 "workflowContent":"{\\"nodes\\":{\\"n1\\":{\\"nodeId\\":\\"n1\\",\\"nodeType\\":\\"t7.add\\"}}}"}"""
                .formatted(versionId, MODIFIED));
    }

    /**
     * Searches canvases by name; the name is spliced into the JSON body unescaped.
     */
    private ResultActions canvases(String name) throws Exception {
        return mvc.perform(post("/api/v1/canvas/list").contentType(MediaType.APPLICATION_JSON)
                .content("{\"searchKey\":\"" + name + "\"}"));
    }

    /**
     * Builds the start body and omits versionIds when none are given; Arrays.toString yields
     * [7302, 7303], which is valid JSON. For example, start(mvc, "MUSE_MODEL", 7201, 7202) posts
     * {"entityType":"MUSE_MODEL","id":7201,"versionIds":[7202]}.
     */
    static ResultActions start(MockMvc mvc, String type, long id, long... versionIds) throws Exception {
        String versions = versionIds.length == 0 ? "" : ",\"versionIds\":" + Arrays.toString(versionIds);
        return mvc.perform(post("/api/v1/resourceLib/download/start").header("Muse-Cookie", COOKIE)
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"entityType\":\"" + type + "\",\"id\":" + id + versions + "}"));
    }

    static String hubUrl(String path) {
        return "http://127.0.0.1:" + HUB_PORT + "/" + path;
    }

    /**
     * Creates the parent folders under HUB_DATA and returns the full file path, so callers can
     * write the file at once. For example, files/t7/7101.png creates files/t7 and returns
     * HUB_DATA/files/t7/7101.png.
     */
    static Path hubPath(String path) throws IOException {
        return Files.createDirectories(HUB_DATA.resolve(path).getParent()).resolve(Path.of(path).getFileName());
    }

    /**
     * Encodes a 2x2 RGB image with all pixels zero as PNG bytes; tests compare against this array
     * rather than a fixed length, since the encoder sets the size.
     */
    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
