/*
 * Exercises the media library routes through the mock MVC client and checks the JSON replies
 * against the rows in the image media repository. Each test makes its own rows with random names,
 * so lookups in the shared database find the intended row.
 */
package com.alibaba.muse.library;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.MediaType;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.infra.repository.ImageMediaRepository;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * The media library: create (also the predict service's save callback), copy, update, list,
 * getInfo and page.
 */
class ImageMediaTest extends MuseTestBase {

    /**
     * Used to seed rows directly and to read back what the routes saved.
     */
    @Autowired
    ImageMediaRepository imageMediaRepository;

    @Value("${minio.address}")
    String minioPort;

    /**
     * create accepts the save callback body and stores each of its fields.
     */
    @Test
    void createStoresTheBodyThePredictServiceSavesItsOutputsWith() throws Exception {
        String name = "out" + UUID.randomUUID() + ".png";
        // the lib_save_callback body of a canvas run, with the marks filled in by the predict service
        JSONObject created = call(post("/api/v1/imageMedia/create"), Map.of("sourceType", "generate",
                "syncStatus", "COMPLETE", "url", "http://localhost:9000/local/" + name, "name", name,
                "mediaType", "IMAGE"));

        // Fields are checked on the stored row, where mediaType and syncStatus are enums parsed
        // from the strings that were sent.
        ImageMediaDO stored = imageMediaRepository.getById(created.getLong("id"));
        assertEquals(name, stored.getName());
        assertEquals("generate", stored.getSourceType());
        assertEquals(MediaType.IMAGE, stored.getMediaType());
        assertEquals(SyncStatus.COMPLETE, stored.getSyncStatus());
        // read back on the MinIO address of this machine
        assertEquals("http://127.0.0.1:" + minioPort + "/local/" + name, created.getString("url"));
        assertEquals("IMAGE", created.getString("mediaType"));
    }

    /**
     * copy duplicates a shop-linked row as a local one pointing at the same file.
     */
    @Test
    void copyMakesALocalRowOnTheSameFileAndRefusesAnUnknownId() throws Exception {
        // Saved directly with origin fields set, so the copy can be checked for clearing them.
        ImageMediaDO shop = ImageMediaDO.builder().name("shop" + UUID.randomUUID()).url("https://cdn.example/a.png")
                .mediaType(MediaType.IMAGE).width(64L).height(32L).originId(52L).originOwnerName("owner").build();
        imageMediaRepository.save(shop);

        JSONObject copy = call(get("/api/v1/imageMedia/copy/" + shop.getId()));

        // The copy is a new row with the same name, url and width, but with originId and
        // originOwnerName null.
        assertNotEquals(shop.getId(), copy.getLong("id"));
        ImageMediaDO stored = imageMediaRepository.getById(copy.getLong("id"));
        assertEquals(shop.getName(), stored.getName());
        assertEquals("https://cdn.example/a.png", stored.getUrl());
        assertEquals(64L, stored.getWidth());
        assertNull(stored.getOriginId());
        assertNull(stored.getOriginOwnerName());
        // The source row keeps its origin id 52, so copy leaves it unchanged.
        assertEquals(52L, imageMediaRepository.getById(shop.getId()).getOriginId());

        // An unknown id fails with code 90000 and a message containing the not-found text.
        JSONObject error = call(get("/api/v1/imageMedia/copy/-1"));
        assertEquals(90000, error.getIntValue("code"));
        assertTrue(error.getString("message").contains("素材不存在"), error.getString("message"));
    }

    /**
     * An update must show up in getInfo, in the full list and in a page.
     */
    @Test
    void updateIsSeenByGetInfoListAndPage() throws Exception {
        // Created as VIDEO, so getInfo can show that the media type survives an update that does
        // not send it.
        Long id = call(post("/api/v1/imageMedia/create"), Map.of("name", "m" + UUID.randomUUID(),
                "url", "https://cdn.example/b.mp4", "mediaType", "VIDEO", "sourceType", "upload")).getLong("id");
        String name = "renamed" + UUID.randomUUID();

        // imageTags is sent as a JSON array encoded inside a string.
        assertEquals("true", text(put("/api/v1/imageMedia/update"), Map.of("id", id, "name", name,
                "description", "a clip", "imageTags", "[\"sea\"]")));

        JSONObject info = call(get("/api/v1/imageMedia/getInfo/" + id));
        assertEquals(name, info.getString("name"));
        assertEquals("a clip", info.getString("description"));
        assertEquals("VIDEO", info.getString("mediaType"));
        assertEquals("https://cdn.example/b.mp4", info.getString("url"));
        // list returns a bare array, so it is parsed from text and searched for the renamed row.
        JSONArray list = JSON.parseArray(text(get("/api/v1/imageMedia/list")));
        assertTrue(list.stream().anyMatch(m -> name.equals(((JSONObject) m).getString("name"))));
        // A page of size 1 holds one record once at least one row exists, which the create above
        // ensures.
        JSONObject page = call(get("/api/v1/imageMedia/page").param("pageNumber", "1").param("pageSize", "1"));
        assertEquals(1, page.getJSONArray("records").size());
        assertTrue(page.getLongValue("totalRow") >= 1);
    }
}
