/*
 * Hands pending download rows to the download service and copies their progress back into the
 * repository. Each trigger first submits every pending row through downloadFileToPath, using the
 * row id as the download id, and marks the row WAITING. It then queries each row from
 * listAria2Downloadings by the same id and stores its mapped status, total and completed length,
 * and speed. Submission failures are counted per row id in the shared downloadCache. A row becomes
 * ERROR once its count reaches the configured maximum. Until then it stays pending and is retried
 * on later triggers.
 */
package com.alibaba.muse.adapter.scheduler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.infra.aria2.resp.Aria2Status;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.alibaba.muse.infra.util.component.DownloadUtil;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;
import com.google.common.cache.Cache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DisallowConcurrentExecution
public class DownloadServiceJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(DownloadServiceJob.class);

    @Autowired
    DownloadUtil downloadUtil;

    @Autowired
    DownloadRepository downloadRepository;

    @Autowired
    Cache<Long, Long> downloadCache;

    @Autowired
    SpringConfigUtil springConfigUtil;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // 处理未下载的任务
        List<DownloadDO> pendings = downloadRepository.listPendings();
        pendings.forEach(downloadDO -> {
            try {
                Path destPath = Path.of(downloadDO.getDestPath());
                // An existing destination is not overwritten. It counts as a failure, so the row
                // ends in ERROR instead of staying pending.
                if (Files.exists(destPath)) {
                    throw new IllegalStateException("destination already exists: " + destPath);
                }
                // getParent is taken from the stored path, so a destination with no parent
                // component throws here and counts as a failure. The boolean returned by mkdirs is
                // not checked.
                destPath.getParent().toFile().mkdirs();
                downloadUtil.downloadFileToPath(downloadDO.getSourceUrl(), downloadDO.getDestPath(),
                        downloadDO.getId(), downloadDO.getCookie());
                downloadDO.setDownloadStatus(DownloadStatus.WAITING);
                downloadRepository.updateById(downloadDO);
            } catch (Exception e) {
                // Worked example: with a maximum fail count of 3, the first two failures for an id
                // only log, and the third sets ERROR. If the cache drops an entry, getOrDefault
                // restarts that id's count from zero.
                Long failCount = downloadCache.asMap().getOrDefault(downloadDO.getId(), 0L) + 1;
                downloadCache.put(downloadDO.getId(), failCount);
                if (failCount >= springConfigUtil.getMaxFailCount()) {
                    downloadDO.setDownloadStatus(DownloadStatus.ERROR);
                    downloadRepository.updateById(downloadDO);
                    log.error("task {} failed cause fail count is {}", JSON.toJSONString(downloadDO), failCount);
                }
                log.error("download file error", e);
            }
        });
        // 处理正在下载的任务
        List<DownloadDO> aria2Downloadings = downloadRepository.listAria2Downloadings();
        aria2Downloadings.forEach(downloadDO -> {
            try {
                // An exception for one row is logged and the loop moves on to the next row. That
                // row keeps its stored values until a later trigger succeeds.
                Aria2Status aria2Status = downloadUtil.getDetailStatus(downloadDO.getId());
                downloadDO.setDownloadStatus(DownloadStatus.from(aria2Status.getStatus()));
                downloadDO.setResourceSize(aria2Status.getTotalLength());
                downloadDO.setDownloadSize(aria2Status.getCompletedLength());
                downloadDO.setDownloadSpeed(aria2Status.getDownloadSpeed());
                downloadRepository.updateById(downloadDO);
            } catch (Exception e) {
                log.error("process status error", e);
            }
        });
    }

}
