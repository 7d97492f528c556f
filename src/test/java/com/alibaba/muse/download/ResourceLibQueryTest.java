/*
 * Checks three read endpoints of the resource library against rows the tests save directly through
 * repositories: the paged, filtered list; the per-version downloaded check; and the detection of
 * node packages with a newer shop version. Only detection reads from the hub, so that test first
 * writes a package detail file for every shop package in the library. The private helpers save
 * rows or post JSON bodies built by string concatenation, so values spliced into those bodies must
 * not contain quotes.
 */
package com.alibaba.muse.download;

import com.alibaba.fastjson2.JSON;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.MediaType;
import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

import static com.alibaba.muse.common.persistence.entity.table.NodePackageTableDef.NODE_PACKAGE;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef.NODE_PACKAGE_VERSION;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The resource library page, which shop versions are downloaded, and which shop node packages have
 * a newer version than the local one.
 */
class ResourceLibQueryTest extends MuseTestBase {

    @Autowired
    ModelRepository modelRepository;

    @Autowired
    ModelVersionRepository modelVersionRepository;

    @Autowired
    NodePackageRepository nodePackageRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    @Autowired
    ImageMediaRepository imageMediaRepository;

    /**
     * Four resources of different kinds share one name prefix, and each filter is checked to keep
     * exactly the expected ones out of those four.
     */
    @Test
    void listFiltersAndPagesTheLibrary() throws Exception {
        // nanoTime makes the prefix unique to this run, so queryKey matches only the four rows
        // saved here even when the tables hold others.
        String key = "t7lib" + System.nanoTime();
        // Only this model has a shop origin id, which makes it the single SHOP row; its version's
        // first cover image is what the list shows as coverImage.
        Long shopLora = model(key + "-a", ModelType.LoRA, StableDiffusionVersion.SD_XL, 7901L);
        modelVersionRepository.save(ModelVersionDO.builder().modelId(shopLora).versionName("v1")
                .coverImages(List.of("http://cdn.t7/a.png")).build());
        // A local checkpoint with no origin id, and the only SD_1_5 row of the four.
        model(key + "-b", ModelType.Checkpoint, StableDiffusionVersion.SD_1_5, null);
        // A node package and the image below complete the four; the image's url doubles as its
        // cover.
        nodePackageRepository.save(NodePackageDO.builder().name(key + "-c").uname(key + "c").build());
        imageMediaRepository.save(ImageMediaDO.builder().name(key + "-d").mediaType(MediaType.IMAGE)
                .url("http://cdn.t7/d.png").build());

        // With only queryKey set, all four kinds are returned.
        list("{\"queryKey\":\"" + key + "\"}").andExpect(jsonPath("$.totalRow").value(4));
        // MUSE_MODEL keeps the LoRA and the checkpoint, so the count is 2.
        list("{\"queryKey\":\"" + key + "\",\"resourceType\":\"MUSE_MODEL\"}").andExpect(jsonPath("$.totalRow").value(2));
        // In Spring's JSONPath check, value on a wildcard path also requires exactly one match, so
        // this asserts the LoRA is the only row returned.
        list("{\"queryKey\":\"" + key + "\",\"modelTypes\":[\"LoRA\"]}")
                .andExpect(jsonPath("$.records[*].name").value(key + "-a"))
                .andExpect(jsonPath("$.records[0].coverImage").value("http://cdn.t7/a.png"));
        list("{\"queryKey\":\"" + key + "\",\"sdVersions\":[\"SD_1_5\"]}")
                .andExpect(jsonPath("$.records[*].name").value(key + "-b"));
        // SHOP keeps rows that have an origin id, and of the four only the LoRA has one.
        list("{\"queryKey\":\"" + key + "\",\"entitySource\":\"SHOP\"}")
                .andExpect(jsonPath("$.records[*].name").value(key + "-a"));
        list("{\"queryKey\":\"" + key + "\",\"mediaType\":\"IMAGE\"}")
                .andExpect(jsonPath("$.records[*].name").value(key + "-d"))
                .andExpect(jsonPath("$.records[0].coverImage").value("http://cdn.t7/d.png"));
        // Page 2 with size 3 over 4 rows leaves 4 - 3 = 1 record, while totalRow still counts all
        // 4.
        list("{\"queryKey\":\"" + key + "\",\"isOrderAsc\":false,\"basePageQuery\":{\"pageNumber\":2,\"pageSize\":3}}")
                .andExpect(jsonPath("$.totalRow").value(4))
                .andExpect(jsonPath("$.records.length()").value(1));
    }

    /**
     * The answer is a map keyed by each shop version id; a version in ERROR, or one never saved,
     * counts as not downloaded.
     */
    @Test
    void isDownloadedAnswersEachVersionAndCountsFailedOnesAsMissing() throws Exception {
        Long model = model("t7dl", ModelType.LoRA, StableDiffusionVersion.SD_XL, 7910L);
        // 7911 is COMPLETE and 7912 is in ERROR; 7913 is never saved.
        modelVersionRepository.save(ModelVersionDO.builder().modelId(model).originId(7911L).syncStatus(SyncStatus.COMPLETE).build());
        modelVersionRepository.save(ModelVersionDO.builder().modelId(model).originId(7912L).syncStatus(SyncStatus.ERROR).build());
        imageMediaRepository.save(ImageMediaDO.builder().name("t7dl").originId(7914L).syncStatus(SyncStatus.COMPLETE).build());

        // The model is addressed by its shop id 7910, and each listed version id becomes a key of
        // the answer; only the COMPLETE one is true.
        isDownloaded("{\"resourceType\":\"MUSE_MODEL\",\"id\":7910,\"versionIds\":[7911,7912,7913]}")
                .andExpect(jsonPath("$.7911").value(true))
                .andExpect(jsonPath("$.7912").value(false))
                .andExpect(jsonPath("$.7913").value(false));
        // For an image no versionIds are sent, and the answer is keyed by the image's own shop id.
        isDownloaded("{\"resourceType\":\"MUSE_IMAGE_MEDIA\",\"id\":7914}").andExpect(jsonPath("$.7914").value(true));
        // ALL is refused with a message instead of an answer map.
        isDownloaded("{\"resourceType\":\"ALL\",\"id\":7914}").andExpect(jsonPath("$.message").value("resourceType is not supported"));
    }

    /**
     * A package is listed only when the shop has a version it lacks locally, and the expected
     * version sorts below a local one when compared as text.
     */
    @Test
    void detectListsNodePackagesWithANewerShopVersion() throws Exception {
        // Local package 7951 has 1.2.0 and 1.9.0, and 7961 has only 2.0.0, which is also its sole
        // shop version.
        nodePackage(7951, "1.2.0", "1.9.0");
        nodePackage(7961, "2.0.0");
        // The only shop version 7951 lacks locally is 1.10.0 (id 7953); as a string it sorts below
        // the local 1.9.0, yet it must be the one reported.
        hubFile("api/v1/muse/shop/node_package/detail/7951.json", """
                {"id":7951,%s,"uname":"pkg7951","versions":[{"id":7952,"versionName":"1.2.0"},
                 {"id":7953,"versionName":"1.10.0"},{"id":7954,"versionName":"1.9.0"}]}""".formatted(ShopDownloadTest.MODIFIED));
        hubFile("api/v1/muse/shop/node_package/detail/7961.json", """
                {"id":7961,%s,"uname":"pkg7961","versions":[{"id":7962,"versionName":"2.0.0"}]}""".formatted(ShopDownloadTest.MODIFIED));
        // The shop also holds every other shop package the library has (other tests' too), at its local versions.
        for (NodePackageDO pkg : nodePackageRepository.list(NODE_PACKAGE.ORIGIN_ID.isNotNull())) {
            // The detail path follows the same hub file pattern as the two files written above.
            String detail = "api/v1/muse/shop/node_package/detail/" + pkg.getOriginId() + ".json";
            // Files that already exist, including the two just written, are kept. Only packages
            // without a detail file get one, listing their local versions, so none of them looks
            // newer.
            if (Files.notExists(HUB_DATA.resolve(detail))) {
                hubFile(detail, JSON.toJSONString(Map.of("id", pkg.getOriginId(), "versions", nodePackageVersionRepository
                        .list(NODE_PACKAGE_VERSION.PACKAGE_ID.eq(pkg.getId())).stream().map(v -> Map.of("versionName", v.getVersionName())).toList())));
            }
        }

        // The cookie header is sent as on a download. 7951 must yield version 7953 named 1.10.0,
        // and 7961 must match no entry.
        mvc.perform(get("/api/v1/resourceLib/detect/nodePkg").header("Muse-Cookie", ShopDownloadTest.COOKIE))
                .andExpect(jsonPath("$[?(@.originPackageId==7951)].originPackageVersionId").value(7953))
                .andExpect(jsonPath("$[?(@.originPackageId==7951)].packageVersion").value("1.10.0"))
                .andExpect(jsonPath("$[?(@.originPackageId==7961)]").value(empty()));
    }

    /**
     * Saves a model and returns the id the save put on the entity; a null originId makes it a
     * local model.
     */
    private Long model(String name, ModelType type, StableDiffusionVersion sdVersion, Long originId) {
        ModelDO model = ModelDO.builder().name(name).uname(name).type(type).stableDiffusionVersion(sdVersion)
                .originId(originId).build();
        modelRepository.save(model);
        return model.getId();
    }

    /**
     * Saves a package with the given shop id, plus one version row per name, each without an
     * origin id of its own.
     */
    private void nodePackage(long originId, String... versionNames) {
        NodePackageDO pkg = NodePackageDO.builder().name("pkg" + originId).uname("pkg" + originId).originId(originId).build();
        nodePackageRepository.save(pkg);
        for (String versionName : versionNames) {
            nodePackageVersionRepository.save(NodePackageVersionDO.builder().packageId(pkg.getId()).versionName(versionName).build());
        }
    }

    /**
     * Posts the raw JSON filter to the list endpoint and leaves the checks to the caller.
     */
    private ResultActions list(String query) throws Exception {
        return mvc.perform(post("/api/v1/resourceLib/list").contentType(org.springframework.http.MediaType.APPLICATION_JSON).content(query));
    }

    /**
     * Posts the raw JSON query to the downloaded check and leaves the checks to the caller.
     */
    private ResultActions isDownloaded(String query) throws Exception {
        return mvc.perform(post("/api/v1/resourceLib/isDownloaded").contentType(org.springframework.http.MediaType.APPLICATION_JSON).content(query));
    }
}
