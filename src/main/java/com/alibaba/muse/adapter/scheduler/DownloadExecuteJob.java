/*
 * Moves download records through their states on each run, which Quartz never overlaps. First,
 * every pending record is handed to the download tool under its id and saved as WAITING. A failed
 * hand-off adds one to a counter in the shared cache, keyed by id, and the record is marked ERROR
 * once the counter reaches the configured limit. Then each record the repository lists as
 * downloading in aria2 gets its status, sizes and speed refreshed from the tool, matched by the
 * same id.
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
public class DownloadExecuteJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(DownloadExecuteJob.class);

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
        List<DownloadDO> pendings = downloadRepository.listPendings();
        // Each record is handled on its own, so one failure does not stop the rest of the list.
        pendings.forEach(downloadDO -> {
            try {
                // check if the file exists
                Path destPath = Path.of(downloadDO.getDestPath());
                // A destination that already exists is not overwritten. It counts as a failure, so
                // the record ends in ERROR instead of staying pending.
                if (Files.exists(destPath)) {
                    throw new IllegalStateException("destination already exists: " + destPath);
                }

                // ensure the parent directory exists
                destPath.getParent().toFile().mkdirs();

                // download the file
                downloadUtil.downloadFileToPath(downloadDO.getSourceUrl(), downloadDO.getDestPath(), downloadDO.getId(), downloadDO.getCookie());
                // set the download status to waiting
                downloadDO.setDownloadStatus(DownloadStatus.WAITING);
                // WAITING is saved only if downloadFileToPath returned without throwing.
                downloadRepository.updateById(downloadDO);
            } catch (Exception e) {
                // record the fail count into cache

                Long failCount = downloadCache.asMap().getOrDefault(downloadDO.getId(), 0L) + 1L;
                // The count lasts across runs for as long as the cache keeps the entry. With a
                // limit of 3, the first two failures give counts of 1 and 2 and leave the record
                // as it was, so it is tried again. The third failure gives 3 and marks it ERROR.
                downloadCache.put(downloadDO.getId(), failCount);
                if (failCount >= springConfigUtil.getMaxFailCount()) {
                    // too many failures, set the download status to error
                    downloadDO.setDownloadStatus(DownloadStatus.ERROR);
                    downloadRepository.updateById(downloadDO);

                    log.error("task {} failed cause fail count is {}", JSON.toJSONString(downloadDO), failCount);
                }
                log.error("download file error", e);
            }
        });

        List<DownloadDO> aria2Downloadings = downloadRepository.listAria2Downloadings();
        aria2Downloadings.forEach(downloadDO -> {
            try {
                // The record id is the same key that was passed to downloadFileToPath, and it ties
                // this record to its download in the tool.
                Aria2Status aria2Status = downloadUtil.getDetailStatus(downloadDO.getId());
                // The tool's status string is mapped to a DownloadStatus. The new status is saved
                // with the sizes and speed in one update.
                downloadDO.setDownloadStatus(DownloadStatus.from(aria2Status.getStatus()));
                downloadDO.setResourceSize(aria2Status.getTotalLength());
                downloadDO.setDownloadSize(aria2Status.getCompletedLength());
                downloadDO.setDownloadSpeed(aria2Status.getDownloadSpeed());

                downloadRepository.updateById(downloadDO);
            } catch (Exception e) {
                // An error for one record is only logged. The record keeps its stored values and
                // is checked again on the next run.
                log.error("process status error", e);
            }
        });
    }
}
