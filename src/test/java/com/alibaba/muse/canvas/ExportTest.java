/*
 * Drives canvas graph export end to end in the shared context. A @BeforeEach step makes sure a
 * shop node package is downloaded and its node types are stored, and each test posts a one-node
 * graph built by graph() around that package. localImage() puts images into the MinIO local
 * bucket, and after export assertUploaded checks them against the files the hub replacement
 * stored. The last test adds a package and a model without a shop origin to check the refusals and
 * the force route.
 */
package com.alibaba.muse.canvas;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.alibaba.muse.infra.util.component.MinioUtil;

import io.minio.BucketExistsArgs;
import io.minio.PutObjectArgs;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.alibaba.muse.common.persistence.entity.table.NodePackageTableDef.NODE_PACKAGE;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef.NODE_PACKAGE_VERSION;
import static com.alibaba.muse.common.persistence.entity.table.NodeTableDef.NODE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

/**
 * Export of a canvas graph for the shop: the node package and model checks, and the upload of
 * its local images to the shop's OSS bucket (the hub replacement) with temporary credentials.
 */
class ExportTest extends MuseTestBase {

    /**
     * Shop ids of the node package and of its version that the graphs use.
     */
    private static final long SHOP_PACKAGE = 8801L;

    /**
     * The shop ids become ORIGIN_ID of the downloaded rows, and the export must write them back as
     * originPackageId and originPackageVersionId.
     */
    private static final long SHOP_VERSION = 8802L;

    /**
     * Uploaded copies are compared byte for byte with this content.
     */
    private static final byte[] PNG = "png bytes".getBytes(StandardCharsets.UTF_8);

    @Autowired
    NodePackageRepository nodePackageRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    @Autowired
    NodeRepository nodeRepository;

    @Autowired
    MinioUtil minioUtil;

    /**
     * Local database ids of the downloaded package and version, looked up again before each test.
     */
    private Long packageId;

    private Long packageVersionId;

    @BeforeEach
    void downloadAShopNodePackageAndGiveOssCredentials() throws Exception {
        // Written before every test, outside the guard below; its bucket and region are the ones
        // assertUploaded expects in the uploaded URLs.
        hubFile("api/v1/muse/tool/getTempCred.json", JSON.toJSONString(Map.of("region", "oss-cn-test",
                "bucket", "shop-bucket", "accessKeyId", "ak", "accessKeySecret", "sk", "stsToken", "token")));
        // The database is shared by all test methods, so only the first test to run downloads the
        // package; later ones find its version row and reuse it.
        if (nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(SHOP_VERSION)) == null) {
            long now = System.currentTimeMillis();
            hubFile("api/v1/muse/shop/node_package/detail/" + SHOP_PACKAGE + ".json", JSON.toJSONString(Map.of(
                    "id", SHOP_PACKAGE, "gmtModified", now, "operatorName", "muse", "nodePackageName", "Export nodes",
                    "uname", "muse/export-nodes", "versions", List.of(Map.of("id", SHOP_VERSION, "versionName", "1.0.0")))));
            // The version's linux-amd64 file URL points at /export/export.nodebin on the hub, the
            // file written just below under files/.
            hubFile("api/v1/muse/shop/node_package/version/detail/" + SHOP_VERSION + ".json", JSON.toJSONString(Map.of(
                    "id", SHOP_VERSION, "name", "1.0.0", "gmtModified", now, "coverImages", List.of(),
                    "platformInfos", List.of(Map.of("platform", "linux-amd64", "fileName", "export.nodebin",
                            "url", "http://127.0.0.1:" + HUB_PORT + "/export/export.nodebin")))));
            // The build id written here is what the export must report as packageBuildId.
            nodebin(HUB_DATA.resolve("files/export/export.nodebin"), "export-build");
            mvc.perform(post("/api/v1/resourceLib/download/start").header("Muse-Cookie", "c=1")
                    .contentType(APPLICATION_JSON).content(JSON.toJSONString(Map.of("entityType", "MUSE_NODE_PACKAGE",
                            "id", SHOP_PACKAGE, "versionIds", List.of(SHOP_VERSION))))).andExpect(content().string("true"));
        }
        packageId = nodePackageRepository.getOne(NODE_PACKAGE.ORIGIN_ID.eq(SHOP_PACKAGE)).getId();
        packageVersionId = nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(SHOP_VERSION)).getId();
        // The download finishes asynchronously, and a node row for the version shows that the
        // package's node types have been stored, so the setup polls for up to 60 seconds.
        assertTrue(await(60, () -> nodeRepository.getOne(NODE.PACKAGE_VERSION_ID.eq(packageVersionId)) != null));
    }

    @Test
    void exportFillsTheShopIdsAndUploadsEveryLocalImageToOss() throws Exception {
        String image = localImage();
        Map<String, Object> graph = graph(packageId, packageVersionId, Map.of("n1.input.image", image));
        // Two copies of the same local image and one outside URL check that each list entry is
        // handled on its own.
        graph.put("propagatePoints", Map.of("n1.output.images", List.of(image, image, "https://cdn.example/kept.png")));

        JSONObject exported = call(post("/api/v1/canvas/export/graph").header("Muse-Cookie", "c=1"), graph);

        JSONObject node = exported.getJSONObject("nodes").getJSONObject("n1");
        assertEquals(SHOP_PACKAGE, node.getLong("originPackageId"));
        assertEquals(SHOP_VERSION, node.getLong("originPackageVersionId"));
        assertEquals("muse/export-nodes", node.getString("packageUname"));
        // packageUname, packageBuildId and nodeDescription come from the shop detail,
        // package_schema.json and node_schema.json written in the setup.
        assertEquals("export-build", node.getString("packageBuildId"));
        assertEquals("generates", node.getString("nodeDescription"));
        assertUploaded(exported.getJSONObject("feedPoints").getString("n1.input.image"));
        List<String> outputs = exported.getJSONObject("propagatePoints").getList("n1.output.images", String.class);
        assertEquals(3, outputs.size());
        outputs.subList(0, 2).forEach(ExportTest::assertUploaded);
        // an entry that is not a local address stays as it is
        assertEquals("https://cdn.example/kept.png", outputs.get(2));
    }

    @Test
    void exportUploadsNoImageFromAnotherHost() throws Exception {
        hubFile("files/export/picture.png", "picture");
        // The hosts file of MuseTestBase maps this host name to this machine, so the image can be
        // fetched, but it is not the program's MinIO host.
        String image = "http://www.modelscope.cn:" + HUB_PORT + "/export/picture.png";
        Map<String, Object> graph = graph(packageId, packageVersionId, Map.of("n1.input.image", image));

        // The export answers with code 90000 and the expected message instead of uploading.
        assertError(90000, "链接不合法", call(post("/api/v1/canvas/export/graph").header("Muse-Cookie", "c=1"), graph));
    }

    @Test
    void aPackageNotFromTheShopBlocksAndAModelNotFromTheShopWarnsUnlessForced() throws Exception {
        Path zip = nodebin(WORK.resolve("local-" + UUID.randomUUID() + ".nodebin"), "local-build");
        // Added through nodePackage/add from a local file, so the package has no shop origin.
        JSONObject local = call(post("/api/v1/nodePackage/add"), Map.of("name", "local", "uname", "local/" + UUID.randomUUID(),
                "versions", List.of(Map.of("versionName", "1.0.0", "path", zip.toString()))));
        Long localVersion = local.getJSONArray("versions").getJSONObject(0).getLong("id");
        Map<String, Object> blocked = graph(local.getLong("id"), localVersion, Map.of());
        // Both the plain and the force route refuse with code 202 and name the local version id;
        // forcing does not lift this block.
        for (String route : List.of("export/graph", "force/export/graph")) {
            assertError(202, localVersion.toString(), call(post("/api/v1/canvas/" + route).header("Muse-Cookie", "c=1"), blocked));
        }

        Path weights = Files.writeString(WORK.resolve("w-" + UUID.randomUUID() + ".safetensors"), "weights");
        // A model added locally from a weights file: plain export answers code 201 naming the
        // model, while the force route exports it anyway.
        JSONObject model = call(post("/api/v1/model/add"), Map.of("name", "local model", "uname", "m" + UUID.randomUUID(),
                "type", "LoRA", "versions", List.of(Map.of("versionName", "v1", "path", List.of(weights.toString())))));
        Long modelVersion = model.getJSONArray("versions").getJSONObject(0).getLong("id");
        Map<String, Object> withModel = graph(packageId, packageVersionId, Map.of("n1.input.model",
                Map.of("modelId", model.getLong("id"), "modelVersionId", modelVersion, "modelName", "local model")));
        assertError(201, "local model", call(post("/api/v1/canvas/export/graph").header("Muse-Cookie", "c=1"), withModel));
        JSONObject forced = call(post("/api/v1/canvas/force/export/graph").header("Muse-Cookie", "c=1"), withModel);
        // The forced export keeps the local model version id in the feed point, under
        // model_version_id.
        assertEquals(modelVersion.toString(), forced.getJSONObject("feedPoints").getJSONObject("n1.input.model")
                .getString("model_version_id"));
    }

    /**
     * A graph of one node of type Gen with an image input, a model input and an image list output.
     */
    private static Map<String, Object> graph(Long packageId, Long packageVersionId, Map<String, Object> feedPoints) {
        // Input and output names join the node id in the feed and propagate keys, such as
        // n1.input.image and n1.output.images.
        Map<String, Object> node = Map.of("nodeId", "n1", "nodeType", "Gen", "packageId", packageId,
                "packageVersionId", packageVersionId,
                "inputVars", List.of(Map.of("name", "image", "valueType", "AnyImage"),
                        Map.of("name", "model", "valueType", "ModelMeta")),
                "outputVars", List.of(Map.of("name", "images", "valueType", "list[AnyImage]")));
        // Copied into a HashMap because Map.of is immutable and the first test adds
        // propagatePoints afterwards.
        return new HashMap<>(Map.of("nodes", Map.of("n1", node), "feedPoints", feedPoints));
    }

    /**
     * A node package file with one node type, Gen.
     */
    private static Path nodebin(Path file, String buildId) throws Exception {
        // Entry names and texts alternate, as zip() reads them in pairs.
        return zip(file, "package_schema.json", JSON.toJSONString(Map.of("packageBuildId", buildId)), "node_schema.json",
                JSON.toJSONString(List.of(Map.of("name", "Gen", "type", "Gen", "description", "generates"))));
    }

    /**
     * Stores an image in the local MinIO bucket and returns its URL, as the program keeps images.
     */
    private String localImage() throws Exception {
        // The local bucket may not exist yet when a test starts, and errors while the MinIO
        // replacement is still starting count as not ready.
        assertTrue(await(60, () -> {
            try {
                return minioUtil.getMinioClient().bucketExists(BucketExistsArgs.builder().bucket("local").build());
            } catch (Exception e) {
                return false;
            }
        }));
        String object = "export/" + UUID.randomUUID() + ".png";
        // The size is given up front, and a part size of -1 leaves the client to choose it.
        minioUtil.getMinioClient().putObject(PutObjectArgs.builder().bucket("local").object(object)
                .stream(new ByteArrayInputStream(PNG), PNG.length, -1).contentType("image/png").build());
        return minioUtil.getMinioHost() + "/local/" + object;
    }

    /**
     * The URL is the bucket's public one, and the hub's OSS stand-in holds the image under it.
     */
    private static void assertUploaded(String url) {
        // The bucket and region come from the setup's credentials file, and uploaded images must
        // sit under /img/.
        assertTrue(url.startsWith("https://shop-bucket.oss-cn-test.aliyuncs.com/img/"), url);
        try {
            // The URL path is looked up under files/shop-bucket of the hub data folder; e.g.
            // /img/a.png maps to files/shop-bucket/img/a.png.
            assertArrayEquals(PNG, Files.readAllBytes(HUB_DATA.resolve("files/shop-bucket" + URI.create(url).getPath())));
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }
}
