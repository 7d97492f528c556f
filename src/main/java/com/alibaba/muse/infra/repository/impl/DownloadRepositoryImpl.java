package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.common.persistence.mapper.DownloadMapper;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

import static com.alibaba.muse.common.persistence.entity.table.DownloadTableDef.DOWNLOAD;

/**
 * Download rows by status: PENDING ones wait for aria2, ACTIVE/WAITING/PAUSED ones are in aria2.
 */
@Service
public class DownloadRepositoryImpl extends ServiceImpl<DownloadMapper, DownloadDO> implements DownloadRepository {

    @Override
    public List<DownloadDO> listPendings() {
        return list(DOWNLOAD.DOWNLOAD_STATUS.eq(DownloadStatus.PENDING));
    }

    @Override
    public List<DownloadDO> listAria2Downloadings() {
        return list(DOWNLOAD.DOWNLOAD_STATUS.in(DownloadStatus.ACTIVE, DownloadStatus.WAITING, DownloadStatus.PAUSED));
    }

    /**
     * Every row of the resource whatever its status, so finished files count against the total.
     */
    @Override
    public List<DownloadDO> listResourceDownloadings(Long resourceId, String resourceType) {
        return list(DOWNLOAD.RESOURCE_ID.eq(resourceId).and(DOWNLOAD.RESOURCE_TYPE.eq(resourceType)));
    }
}
