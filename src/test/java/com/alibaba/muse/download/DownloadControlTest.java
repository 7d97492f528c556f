/*
 * Runs image downloads through aria2 from a local HTTP source that never finishes. It steers them
 * through the resource library routes by resource id and through DownloadController by download
 * id, reading state back from the download list, the aria2 queries and the repositories.
 * startSlowImage publishes an image detail on the hub replacement whose URL points at that source.
 * The listed and aria2Status helpers turn list responses into statuses that await can poll. A last
 * test writes history rows directly to check per-type delete and clean.
 */
package com.alibaba.muse.download;

import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.config.GlobalFlag;
import com.alibaba.muse.infra.aria2.Aria2Config;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import static com.alibaba.muse.common.persistence.entity.table.DownloadTableDef.DOWNLOAD;
import static com.alibaba.muse.common.persistence.entity.table.ImageMediaTableDef.IMAGE_MEDIA;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Controls downloads that aria2 is running: the resource library by resource, DownloadController by
 * download id, and the download list and its history. The image files come from a source that
 * trickles its bytes, so a download stays active until it is stopped.
 */
class DownloadControlTest extends MuseTestBase {

    /**
     * Shared by all tests of the class; it is started once before them and stopped after.
     */
    static HttpServer slowSource;

    @Autowired
    DownloadRepository downloadRepository;

    @Autowired
    ImageMediaRepository imageMediaRepository;

    @Value("${aria2c.port}")
    Integer aria2Port;

    @BeforeAll
    static void startSlowSource() throws Exception {
        slowSource = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Daemon threads, so handlers still trickling bytes do not keep the JVM alive.
        slowSource.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        slowSource.createContext("/", exchange -> {
            // Announces 1 MiB but sends 16 bytes every 100 ms, 1200 times: 19,200 bytes over about
            // two minutes, so the transfer stays active for the whole test.
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 1200; i++) {
                    out.write(new byte[16]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // aria2 closed the connection
            }
        });
        slowSource.start();
    }

    @AfterAll
    static void stopSlowSource() {
        slowSource.stop(0);
    }

    @Test
    void resourceDownloadPausesResumesStopsAndLeavesHistory() throws Exception {
        long id = startSlowImage(7601);
        String type = "MUSE_IMAGE_MEDIA";
        // Status changes reach the list asynchronously, so each step polls for up to 30 seconds.
        assertTrue(await(30, () -> "ACTIVE".equals(listed(true, id, type))));

        control("pause", id);
        assertTrue(await(30, () -> "PAUSED".equals(listed(true, id, type))));
        control("resume", id);
        assertTrue(await(30, () -> "ACTIVE".equals(listed(true, id, type))));
        // An active download is refused removal with this message.
        mvc.perform(delete("/api/v1/resourceLib/download/delete").param("resourceId", "" + id).param("resourceType", type))
                .andExpect(jsonPath("$.message").value("downloading record can not be removed"));

        control("stop", id);
        // A stopped download appears in the history (isActive false) as REMOVED_PROCESSED, and its
        // image is marked ERROR.
        assertTrue(await(30, () -> "REMOVED_PROCESSED".equals(listed(false, id, type))));
        assertEquals(SyncStatus.ERROR, imageMediaRepository.getById(id).getSyncStatus());
        // The history entry still carries the image's shop origin id in extras.
        mvc.perform(get("/api/v1/resourceLib/download/list").param("isActive", "false"))
                .andExpect(jsonPath("$[?(@.resourceId==%d && @.resourceType=='%s')].extras.originId", id, type).value(7601));

        mvc.perform(delete("/api/v1/resourceLib/download/delete").param("resourceId", "" + id).param("resourceType", type))
                .andExpect(content().string("true"));
        // After the delete the history has no entry, so listed gives null.
        assertNull(listed(false, id, type));
    }

    @Test
    void downloadControllerDrivesAria2ByDownloadId() throws Exception {
        long imageId = startSlowImage(7611);
        assertTrue(await(30, () -> downloadRow(imageId).getDownloadStatus() == DownloadStatus.ACTIVE));
        Long downloadId = downloadRow(imageId).getId();
        // The aria2 gid is the download id as 16 zero-padded hex digits; e.g. id 42 gives
        // 000000000000002a.
        String gid = String.format("%016x", downloadId);

        // Each DownloadController answer is checked to mention the gid.
        mvc.perform(get("/api/v1/download/tellActive")).andExpect(content().string(containsString(gid)));
        mvc.perform(get("/api/v1/download/pause/" + downloadId)).andExpect(content().string(containsString(gid)));
        // A paused download appears among aria2's waiting entries with status paused.
        assertTrue(await(10, () -> aria2Status("tellWaiting", gid).equals(List.of("paused"))));
        mvc.perform(get("/api/v1/download/unpause/" + downloadId)).andExpect(content().string(containsString(gid)));
        assertTrue(await(10, () -> aria2Status("tellActive", gid).equals(List.of("active"))));
        mvc.perform(get("/api/v1/download/stop/" + downloadId)).andExpect(content().string(containsString(gid)));

        assertTrue(await(30, () -> downloadRow(imageId).getDownloadStatus() == DownloadStatus.REMOVED_PROCESSED));
        // Once stopped, the gid no longer appears in aria2's active list.
        assertTrue(aria2Status("tellActive", gid).isEmpty());
    }

    @Test
    void aria2AnswersRpcOnThisMachineOnly() throws Exception {
        assertTrue(await(60, () -> GlobalFlag.downloadServiceAlive));
        // A new client on the configured port reads aria2's global rpc-listen-all option, which
        // must be false.
        assertEquals("false", new Aria2Config().setPort(aria2Port).buildHttpClient().getGlobalOption().get("rpc-listen-all"));
    }

    @Test
    void historyListsAndDeletesEachTypeAndCleanRemovesAllProcessedRows() throws Exception {
        // Offset by the clock so these hand-written rows are unlikely to share a resource id with
        // rows of other tests in the shared database.
        long resourceId = 7_000_000 + System.nanoTime() % 1_000_000;
        DownloadDO image = row(resourceId, ResourceType.MUSE_IMAGE_MEDIA, DownloadStatus.COMPLETE_PROCESSED);
        DownloadDO model = row(resourceId, ResourceType.MUSE_MODEL_VERSION, DownloadStatus.COMPLETE_PROCESSED);
        // The paused row is not processed, so clean must keep it, and the finally block removes
        // it.
        DownloadDO paused = row(resourceId + 1, ResourceType.MUSE_MODEL_VERSION, DownloadStatus.PAUSED);
        try {
            // rows of two types that share a resource id are two history entries
            assertEquals("COMPLETE_PROCESSED", listed(false, resourceId, "MUSE_IMAGE_MEDIA"));
            assertEquals("COMPLETE_PROCESSED", listed(false, resourceId, "MUSE_MODEL_VERSION"));
            mvc.perform(delete("/api/v1/resourceLib/download/delete").param("resourceId", "" + resourceId)
                    .param("resourceType", "MUSE_IMAGE_MEDIA")).andExpect(content().string("true"));
            // Delete takes both resource id and type and removes only the image row.
            assertNull(downloadRepository.getById(image.getId()));
            assertNotNull(downloadRepository.getById(model.getId()));

            mvc.perform(delete("/api/v1/resourceLib/download/clean")).andExpect(content().string("true"));
            // Clean removes the remaining processed row, the model's.
            assertNull(downloadRepository.getById(model.getId()));
            assertNotNull(downloadRepository.getById(paused.getId()));
        } finally {
            downloadRepository.removeById(paused.getId());
        }
    }

    private DownloadDO row(long resourceId, ResourceType type, DownloadStatus status) {
        // Saved straight to the repository, with no aria2 download behind the row.
        DownloadDO row = DownloadDO.builder().resourceId(resourceId).resourceType(type).downloadStatus(status)
                .description("t7 row").build();
        downloadRepository.save(row);
        return row;
    }

    private long startSlowImage(long originId) throws Exception {
        hubFile("api/v1/aigc/picture/" + originId + ".json", """
                {"Title":"slow%d","URL":"http://127.0.0.1:%d/%1$d.png","PictureId":%1$d,
                 "MuseImageDetail":{"image":{%s,"width":2,"height":2}}}"""
                .formatted(originId, slowSource.getAddress().getPort(), ShopDownloadTest.MODIFIED));
        ShopDownloadTest.start(mvc, "MUSE_IMAGE_MEDIA", originId).andExpect(content().string("true"));
        // The image row is looked up by origin id once the start call has returned.
        return imageMediaRepository.getOne(IMAGE_MEDIA.ORIGIN_ID.eq(originId)).getId();
    }

    private DownloadDO downloadRow(long imageId) {
        return downloadRepository.getOne(DOWNLOAD.RESOURCE_ID.eq(imageId).and(DOWNLOAD.RESOURCE_TYPE.eq(ResourceType.MUSE_IMAGE_MEDIA)));
    }

    private void control(String action, long resourceId) throws Exception {
        mvc.perform(post("/api/v1/resourceLib/download/" + action).param("entityType", "MUSE_IMAGE_MEDIA")
                .param("resourceId", "" + resourceId)).andExpect(content().string("true"));
    }

    /**
     * The status download/list shows for the resource, or null when it is not listed.
     */
    private String listed(boolean active, long resourceId, String type) {
        // Checked exceptions are wrapped so the helper can run inside the lambdas given to await.
        try {
            String body = mvc.perform(get("/api/v1/resourceLib/download/list").param("isActive", "" + active))
                    .andReturn().getResponse().getContentAsString();
            // Filters on both resource id and type, since rows of two types can share a resource
            // id.
            List<String> statuses = JsonPath.read(body, "$[?(@.resourceId==%d && @.resourceType=='%s')].downloadStatus"
                    .formatted(resourceId, type));
            // More than one match would make the returned status ambiguous.
            assertFalse(statuses.size() > 1);
            return statuses.isEmpty() ? null : statuses.get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String> aria2Status(String call, String gid) {
        try {
            String body = mvc.perform(get("/api/v1/download/" + call)).andReturn().getResponse().getContentAsString();
            // Statuses of aria2 entries with the given gid; the list is empty once aria2 no longer
            // lists the gid.
            return JsonPath.read(body, "$[?(@.gid=='%s')].status".formatted(gid));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
