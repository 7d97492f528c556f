/*
 * Drives failing downloads through the web layer and then checks the database. Each test either
 * serves hub JSON that points at a missing, non-http or corrupt file, or saves rows directly. It
 * then reads two things: the sync status on the resource row, and the download status on the
 * download row matched by resource id and type. The start request returns before the work is done,
 * so every outcome is polled through await rather than read once.
 */
package com.alibaba.muse.download;

import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.alibaba.muse.common.persistence.entity.table.DownloadTableDef.DOWNLOAD;
import static com.alibaba.muse.common.persistence.entity.table.ImageMediaTableDef.IMAGE_MEDIA;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef.NODE_PACKAGE_VERSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Downloads that fail: the row ends in error, the resource's sync status says so, and the resource
 * may be requested again.
 */
class DownloadFailureTest extends MuseTestBase {

    @Autowired
    DownloadRepository downloadRepository;

    @Autowired
    ImageMediaRepository imageMediaRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    /**
     * Runs the same request twice. The first fails because the hub JSON names a file that is
     * written only later. The second succeeds once the file exists, so a failed image can be
     * downloaded again.
     */
    @Test
    void fileTheHubLacksEndsInErrorAndCanBeRequestedAgain() throws Exception {
        // The JSON points at t7/7701.png, but nothing is written at files/t7/7701.png yet, so the
        // hub has nothing to serve on the first attempt.
        hubFile("api/v1/aigc/picture/7701.json", """
                {"Title":"lost7701","URL":"%s","PictureId":7701,"MuseImageDetail":{"image":{%s,"width":2,"height":2}}}"""
                .formatted(ShopDownloadTest.hubUrl("t7/7701.png"), ShopDownloadTest.MODIFIED));

        // The start endpoint answers true when it accepts the request; the fetch itself runs
        // afterwards, which is why the status is polled below.
        ShopDownloadTest.start(mvc, "MUSE_IMAGE_MEDIA", 7701).andExpect(content().string("true"));

        // The local row is found by its shop id 7701; its own id is what the status, history and
        // download lookups use.
        Long id = imageMediaRepository.getOne(IMAGE_MEDIA.ORIGIN_ID.eq(7701L)).getId();
        // Polled with a limit of 60 because the failure is recorded in the background.
        assertTrue(await(60, () -> imageMediaRepository.getById(id).getSyncStatus() == SyncStatus.ERROR));
        // The inactive history is filtered to this image's row, which must read ERROR_PROCESSED
        // and still carry the shop id 7701 in extras.originId.
        mvc.perform(get("/api/v1/resourceLib/download/list").param("isActive", "false"))
                .andExpect(jsonPath("$[?(@.resourceId==%d && @.resourceType=='MUSE_IMAGE_MEDIA')].downloadStatus", id)
                        .value("ERROR_PROCESSED"))
                .andExpect(jsonPath("$[?(@.resourceId==%d && @.resourceType=='MUSE_IMAGE_MEDIA')].extras.originId", id)
                        .value(7701));

        // Writing the file where the hub serves it turns the same hub JSON into a valid source for
        // the retry.
        Files.write(ShopDownloadTest.hubPath("files/t7/7701.png"), ShopDownloadTest.png());
        // A second start for the same shop id is accepted even though the first attempt ended in
        // error.
        ShopDownloadTest.start(mvc, "MUSE_IMAGE_MEDIA", 7701).andExpect(content().string("true"));
        // The row that was in error, found by its earlier id, is the one that must reach COMPLETE.
        assertTrue(await(60, () -> imageMediaRepository.getById(id).getSyncStatus() == SyncStatus.COMPLETE));
        // The download row for this resource now reads COMPLETE_PROCESSED instead of
        // ERROR_PROCESSED.
        assertEquals(DownloadStatus.COMPLETE_PROCESSED, downloadRepository.getOne(DOWNLOAD.RESOURCE_ID.eq(id)
                .and(DOWNLOAD.RESOURCE_TYPE.eq(ResourceType.MUSE_IMAGE_MEDIA))).getDownloadStatus());
    }

    /**
     * The image URL t7:/7711.png is not an http URL on the hub, so it cannot be fetched, and the
     * image must end in ERROR rather than stay pending.
     */
    @Test
    void urlAria2RefusesEndsInErrorAfterTheAllowedTries() throws Exception {
        hubFile("api/v1/aigc/picture/7711.json", """
                {"Title":"bad7711","URL":"t7:/7711.png","PictureId":7711,"MuseImageDetail":{"image":{%s,"width":2,"height":2}}}"""
                .formatted(ShopDownloadTest.MODIFIED));

        ShopDownloadTest.start(mvc, "MUSE_IMAGE_MEDIA", 7711).andExpect(content().string("true"));

        Long id = imageMediaRepository.getOne(IMAGE_MEDIA.ORIGIN_ID.eq(7711L)).getId();
        // Polled with a limit of 30, as the failure is recorded after start returns.
        assertTrue(await(30, () -> imageMediaRepository.getById(id).getSyncStatus() == SyncStatus.ERROR));
        // Both the image row and its download row must show the error; checking only one would
        // miss a half-updated state.
        assertEquals(DownloadStatus.ERROR_PROCESSED, downloadRepository.getOne(DOWNLOAD.RESOURCE_ID.eq(id)
                .and(DOWNLOAD.RESOURCE_TYPE.eq(ResourceType.MUSE_IMAGE_MEDIA))).getDownloadStatus());
    }

    /**
     * An image whose downloaded file cannot be stored in MinIO (here it is gone) is not taken as
     * synced: after the allowed tries the image and its download end in error.
     */
    @Test
    void imageThatCannotBeUploadedEndsInError() throws Exception {
        // The image row and a COMPLETE download row are saved directly, skipping the hub, so only
        // the step after the download is exercised.
        ImageMediaDO image = ImageMediaDO.builder().name("gone7901").syncStatus(SyncStatus.ACTIVE).build();
        imageMediaRepository.save(image);
        // destPath points under WORK at gone/7901.png, a file this test never writes, so the
        // downloaded file cannot be stored.
        downloadRepository.save(DownloadDO.builder().resourceType(ResourceType.MUSE_IMAGE_MEDIA).resourceId(image.getId())
                .destPath(WORK.resolve("gone/7901.png").toString()).downloadStatus(DownloadStatus.COMPLETE).build());

        // Waits for any change away from ACTIVE rather than for ERROR, so a wrong outcome such as
        // COMPLETE is reported by the assertion below instead of by a timeout.
        assertTrue(await(30, () -> imageMediaRepository.getById(image.getId()).getSyncStatus() != SyncStatus.ACTIVE));
        assertEquals(SyncStatus.ERROR, imageMediaRepository.getById(image.getId()).getSyncStatus());
        assertEquals(DownloadStatus.ERROR_PROCESSED, downloadRepository.getOne(DOWNLOAD.RESOURCE_ID.eq(image.getId())
                .and(DOWNLOAD.RESOURCE_TYPE.eq(ResourceType.MUSE_IMAGE_MEDIA))).getDownloadStatus());
    }

    /**
     * The package's zip on the hub holds plain text, so fetching it can succeed while unpacking it
     * in post-processing fails.
     */
    @Test
    void failedPostProcessingMarksTheResourceInError() throws Exception {
        hubFile("files/t7/pkg7801.zip", "not a zip");
        // Package 7801 lists one version, 7802, whose detail below points at the corrupt zip for
        // the linux-amd64 platform.
        hubFile("api/v1/muse/shop/node_package/detail/7801.json", """
                {"id":7801,%s,"nodePackageName":"Pkg 7801","uname":"pkg7801","versions":[{"id":7802,"versionName":"1.0.0"}]}"""
                .formatted(ShopDownloadTest.MODIFIED));
        hubFile("api/v1/muse/shop/node_package/version/detail/7802.json", """
                {"id":7802,"name":"1.0.0",%s,"coverImages":[],
                 "platformInfos":[{"platform":"linux-amd64","fileName":"pkg7801.zip","url":"%s"}]}"""
                .formatted(ShopDownloadTest.MODIFIED, ShopDownloadTest.hubUrl("t7/pkg7801.zip")));

        // Both the package id and its version id are passed; the version row is the one that
        // records the failure.
        ShopDownloadTest.start(mvc, "MUSE_NODE_PACKAGE", 7801, 7802).andExpect(content().string("true"));

        Long id = nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(7802L)).getId();
        // The version carries the ERROR sync status, and its download row is typed
        // MUSE_NODE_PACKAGE_VERSION, not MUSE_NODE_PACKAGE.
        assertTrue(await(60, () -> nodePackageVersionRepository.getById(id).getSyncStatus() == SyncStatus.ERROR));
        assertEquals(DownloadStatus.ERROR_PROCESSED, downloadRepository.getOne(DOWNLOAD.RESOURCE_ID.eq(id)
                .and(DOWNLOAD.RESOURCE_TYPE.eq(ResourceType.MUSE_NODE_PACKAGE_VERSION))).getDownloadStatus());
        // the package, whose version never got a folder, can be removed, and the history still lists its row
        Long packageId = nodePackageVersionRepository.getById(id).getPackageId();
        // Removal uses the local package id read from the failed version row, and must answer
        // true.
        mvc.perform(delete("/api/v1/nodePackage/remove/" + packageId)).andExpect(content().string("true"));
        // After removal the history row is still returned, and its extras.originId now reads 0
        // rather than the version's shop id.
        mvc.perform(get("/api/v1/resourceLib/download/list").param("isActive", "false"))
                .andExpect(jsonPath("$[?(@.resourceId==%d && @.resourceType=='MUSE_NODE_PACKAGE_VERSION')].extras.originId", id)
                        .value(0));
    }
}
