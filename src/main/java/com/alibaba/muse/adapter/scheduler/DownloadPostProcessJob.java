/*
 * Quartz job that finishes downloads by writing each one's result back onto the resource it
 * belongs to. Each run loads the download rows whose status is COMPLETE, ERROR or REMOVED and
 * hands each row to a handler chosen by resource type: model version, image media or node package
 * version. Each handler sets the resource's sync status and moves the download's own status on
 * through postProcess(). Image files are first uploaded to MinIO, and node package zips are passed
 * to the package service. A model version with several download rows is only finished once every
 * part is complete. An exception on one row is caught and counted per download id in
 * postProcessFailCache, so the other rows still run, and at the configured maximum the row is
 * given up as ERROR_PROCESSED.
 */
package com.alibaba.muse.adapter.scheduler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.muse.app.service.NodePackageService;
import com.alibaba.muse.app.service.NodePackageVersionService;
import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.enums.MediaType;
import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.entity.table.DownloadTableDef;
import com.alibaba.muse.config.GlobalFlag;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.util.component.MinioUtil;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;
import com.google.common.cache.Cache;
import com.mybatisflex.core.row.Db;

import io.minio.ObjectWriteResponse;
import io.minio.UploadObjectArgs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz does not start a second run of this job while one is still running, so two runs never
 * handle the same rows or raise the same fail count at once.
 */
@DisallowConcurrentExecution
public class DownloadPostProcessJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(DownloadPostProcessJob.class);

    /**
     * A row is selected again on every run until its status is changed away from these three
     * values, so each handler that succeeds must write a new download status.
     */
    static List<String> REQUIRE_PROCESS_STATUS = List.of(
            DownloadStatus.COMPLETE.name(),
            DownloadStatus.ERROR.name(),
            DownloadStatus.REMOVED.name()
    );

    @Autowired
    DownloadRepository downloadRepository;
    @Autowired
    ModelVersionRepository modelVersionRepository;
    @Autowired
    ModelRepository modelRepository;
    @Autowired
    NodePackageVersionService nodePackageVersionService;
    @Autowired
    NodePackageService nodePackageService;
    @Autowired
    NodePackageRepository nodePackageRepository;
    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;
    @Autowired
    MinioUtil minioUtil;
    @Autowired
    ImageMediaRepository imageMediaRepository;
    /**
     * Failed attempts per download id; it lives outside this job object, so a count carries over
     * from one run to the next.
     */
    @Autowired
    Cache<Long, Long> postProcessFailCache;
    @Autowired
    SpringConfigUtil springConfigUtil;

    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // All matching rows are loaded in one query, without paging.
        List<DownloadDO> postProcessList = downloadRepository.list(DownloadTableDef.DOWNLOAD.DOWNLOAD_STATUS.in(REQUIRE_PROCESS_STATUS));

        for (DownloadDO downloadDO : postProcessList) {
            log.debug(JSON.toJSONString(downloadDO));
            ResourceType resourceType = downloadDO.getResourceType();
            try {
                // An unknown resource type throws inside the try, so it is counted as a failure
                // like any other error.
                switch (resourceType) {
                    case MUSE_MODEL_VERSION:
                        modelPostProcess(downloadDO);
                        break;
                    case MUSE_IMAGE_MEDIA:
                        mediaPostProcess(downloadDO);
                        break;
                    case MUSE_NODE_PACKAGE_VERSION:
                        nodePackagePostProcess(downloadDO);
                        break;
                    default:
                        throw new RuntimeException("unsupported content type: " + downloadDO.getResourceType());
                }
            } catch (Exception e) {
                // The fail counter is keyed by download id, so resources of different types with
                // the same id, and a new download of a resource, each have their own count.
                Long failCount = postProcessFailCache.asMap().getOrDefault(downloadDO.getId(), 0L) + 1;
                postProcessFailCache.put(downloadDO.getId(), failCount);
                // With a maximum of 3, the first two failures only log and leave the status
                // unchanged so the next run retries the row; the third failure gives it up.
                if (failCount >= springConfigUtil.getMaxFailCount()) {
                    // The status is set before the switch, so toSyncStatus() in each branch below
                    // is derived from ERROR_PROCESSED and not from the row's original status.
                    downloadDO.setDownloadStatus(DownloadStatus.ERROR_PROCESSED);
                    downloadRepository.updateById(downloadDO);
                    switch (resourceType) {
                        case MUSE_MODEL_VERSION:
                            modelVersionRepository.updateById(ModelVersionDO.builder()
                                    .id(downloadDO.getResourceId())
                                    .syncStatus(downloadDO.getDownloadStatus().toSyncStatus())
                                    .build());
                            break;
                        case MUSE_IMAGE_MEDIA:
                            imageMediaRepository.updateById(ImageMediaDO.builder()
                                    .id(downloadDO.getResourceId())
                                    .syncStatus(downloadDO.getDownloadStatus().toSyncStatus())
                                    .build());
                            break;
                        case MUSE_NODE_PACKAGE_VERSION:
                            nodePackageVersionRepository.updateById(NodePackageVersionDO.builder()
                                    .id(downloadDO.getResourceId())
                                    .syncStatus(downloadDO.getDownloadStatus().toSyncStatus())
                                    .build());
                            break;
                    }
                    log.error("postprocess {} failed cause fail count is {}", JSON.toJSONString(downloadDO), failCount);
                }
                // Every failure logs its exception, including the one that gives the row up.
                log.error("postprocess download error", e);
            }
        }
    }

    private void mediaPostProcess(DownloadDO downloadDO) {
        // While MinIO is down the row is left unchanged and no failure is counted, so the next run
        // picks it up again.
        if (!GlobalFlag.minioServiceAlive) {
            return;
        }
        ResourceType resourceType = downloadDO.getResourceType();
        String minioUrl = "";
        Long fileSize = 0L;
        String contentType = "";
        // Only a COMPLETE download is uploaded; for ERROR or REMOVED the url and content type stay
        // empty and the size stays 0.
        if (DownloadStatus.COMPLETE.equals(downloadDO.getDownloadStatus())) {
            try {
                fileSize = Path.of(downloadDO.getDestPath()).toFile().length();
                contentType = Files.probeContentType(Path.of(downloadDO.getDestPath()));
                // A destination path without a dot makes lastIndexOf return -1 and substring
                // throw. The catch below passes it on, like a failed upload, so it counts as a
                // failure.
                String suffix = downloadDO.getDestPath().substring(downloadDO.getDestPath().lastIndexOf("."));
                // The object key is the resource type, a slash, the resource id and the file
                // suffix, so resource id 42 with a destination path ending in ".png" gets key
                // "<type>/42.png" in the "local" bucket.
                ObjectWriteResponse resp = minioUtil.getMinioClient()
                        .uploadObject(UploadObjectArgs.builder()
                                .bucket("local")
                                .object(resourceType + "/" + downloadDO.getResourceId() + suffix)
                                .filename(downloadDO.getDestPath())
                                .contentType(contentType)
                                .build());
                // The public url joins the MinIO host, the bucket and the object key from the
                // upload response, for example host + "/local/<type>/42.png".
                minioUrl = minioUtil.getMinioHost() + "/" + resp.bucket() + "/" + resp.object();
            } catch (Exception e) {
                // Nothing has been written yet when this throws, so a retry uploads the file again
                // under the same key.
                throw new RuntimeException("upload to minio error", e);
            }
        }
        ImageMediaDO imageMediaDO = imageMediaRepository.getById(downloadDO.getResourceId());
        imageMediaDO.setSyncStatus(downloadDO.getDownloadStatus().toSyncStatus());
        imageMediaDO.setMediaType(MediaType.fromContentType(contentType));

        imageMediaDO.setUrl(minioUrl);
        imageMediaDO.setSize(fileSize);
        downloadDO.setDownloadStatus(downloadDO.getDownloadStatus().postProcess());
        // The media row and the download status are written in one transaction, so a failure
        // leaves the download unchanged and it is retried as a whole.
        Db.tx(() -> {
            imageMediaRepository.updateById(imageMediaDO);
            downloadRepository.updateById(downloadDO);
            return true;
        });
    }

    private void modelPostProcess(DownloadDO downloadDO) {
        // More than one download row for this model version means the version is stored as several
        // files, and it is handled as a set.
        List<DownloadDO> downloadDOList = downloadRepository.listResourceDownloadings(downloadDO.getResourceId(), downloadDO.getResourceType().name());
        if (downloadDOList.size() > 1) {
            multiModelPostProcess(downloadDOList, downloadDO);
            return;
        }

        ModelVersionDO modelVersionDO = modelVersionRepository.getById(downloadDO.getResourceId());
        DownloadStatus downloadStatus = downloadDO.getDownloadStatus();
        // A failed or removed download changes only the two statuses; the model version's path and
        // size are left as they were.
        if (downloadStatus.equals(DownloadStatus.ERROR) || downloadStatus.equals(DownloadStatus.REMOVED)) {
            downloadDO.setDownloadStatus(downloadStatus.postProcess());
            modelVersionDO.setSyncStatus(downloadStatus.toSyncStatus());
            Db.tx(() -> {
                downloadRepository.updateById(downloadDO);
                modelVersionRepository.updateById(modelVersionDO);
                return true;
            });
        } else {
            // The destination path is appended to the version's existing path list, while the size
            // is overwritten with this download's size.
            modelVersionDO.getPath().add(downloadDO.getDestPath());
            modelVersionDO.setSize(downloadDO.getResourceSize());
            downloadDO.setDownloadStatus(downloadStatus.postProcess());
            modelVersionDO.setSyncStatus(downloadStatus.toSyncStatus());
            Db.tx(() -> {
                modelVersionRepository.updateById(modelVersionDO);
                downloadRepository.updateById(downloadDO);
                return true;
            });
        }
        log.info(JSON.toJSONString(modelVersionDO));
    }

    private void multiModelPostProcess(List<DownloadDO> downloadDOList, DownloadDO downloadDO) {
        // A row already post-processed earlier in this pass, by a failed sibling, is left as it is.
        if (downloadDOList.stream().noneMatch(download -> download.getId().equals(downloadDO.getId())
                && download.getDownloadStatus().equals(downloadDO.getDownloadStatus()))) {
            return;
        }
        // This row's own status decides the branch, even when its siblings are in other states.
        ModelVersionDO modelVersionDO = modelVersionRepository.getById(downloadDO.getResourceId());
        DownloadStatus downloadStatus = downloadDO.getDownloadStatus();
        // One failed or removed part ends the whole set: every row in the list gets this row's
        // post-processed status, whatever its own status was.
        if (downloadStatus.equals(DownloadStatus.ERROR)|| downloadStatus.equals(DownloadStatus.REMOVED)) {
            downloadDOList.forEach(download->download.setDownloadStatus(downloadStatus.postProcess()));
            modelVersionDO.setSyncStatus(downloadStatus.toSyncStatus());
            Db.tx(() -> {
                downloadRepository.updateBatch(downloadDOList);
                modelVersionRepository.updateById(modelVersionDO);
                return true;
            });
            return;
        }

        // COMPLETE_PROCESSED counts as done because earlier parts were moved on by the else branch
        // below. For example, with three parts, two COMPLETE_PROCESSED and this one COMPLETE, the
        // count is 3, which equals the list size.
        Long completeSize = downloadDOList.stream().filter(download->download.getDownloadStatus().equals(DownloadStatus.COMPLETE) || download.getDownloadStatus().equals(DownloadStatus.COMPLETE_PROCESSED)).count();
        if(completeSize.equals((long)downloadDOList.size())){
            AtomicReference<Long> resourceSize = new AtomicReference<>(0L);
            List<String> downloadPaths = new ArrayList<>();
            // Every part gets COMPLETE's post-processed status. Sizes are summed, so 100 + 200 +
            // 300 gives 600, and the paths, in list order, replace the version's path list.
            downloadDOList.forEach(download->{
                download.setDownloadStatus(downloadStatus.postProcess());
                resourceSize.updateAndGet(v -> v + download.getResourceSize());
                downloadPaths.add(download.getDestPath());
            });
            modelVersionDO.setPath(downloadPaths);
            modelVersionDO.setSize(resourceSize.get());
            modelVersionDO.setSyncStatus(downloadStatus.toSyncStatus());
            Db.tx(() -> {
                downloadRepository.updateBatch(downloadDOList);
                modelVersionRepository.updateById(modelVersionDO);
                return true;
            });
        }else {
            // When some parts are not yet done, only this row moves on and the model version is
            // untouched; the last part to complete writes the full set.
            downloadDO.setDownloadStatus(downloadStatus.postProcess());
            downloadRepository.updateById(downloadDO);
        }

    }

    private void nodePackagePostProcess(DownloadDO downloadDO) {
        // The status is read before it is changed, so the sync status set below comes from the
        // original download status.
        DownloadStatus downloadStatus = downloadDO.getDownloadStatus();
        NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getById(downloadDO.getResourceId());
        // Only a COMPLETE download is unpacked, using the package's uname; for ERROR or REMOVED
        // only the statuses change.
        if (downloadDO.getDownloadStatus().equals(DownloadStatus.COMPLETE)) {
            String zipPath = downloadDO.getDestPath();
            NodePackageDO nodePackageDO = nodePackageRepository.getById(nodePackageVersionDO.getPackageId());
            nodePackageService.updateFromZip(zipPath, nodePackageDO.getUname(), nodePackageVersionDO);
        }
        downloadDO.setDownloadStatus(downloadStatus.postProcess());
        nodePackageVersionDO.setSyncStatus(downloadStatus.toSyncStatus());
        // The download row is written before the version row, in two separate calls; if
        // updateFromZip throws, neither is written and the row is retried.
        downloadRepository.updateById(downloadDO);
        nodePackageVersionRepository.updateById(nodePackageVersionDO);
    }

}
