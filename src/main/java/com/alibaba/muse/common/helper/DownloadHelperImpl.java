/*
 * Copies download records field by field between DownloadVO and DownloadDO, and builds a partial
 * DownloadDO from a ZipDownloadVO. The list methods walk each element through the interface's
 * mapToDO/mapToVO, which type-check it and call back into the single-object methods here.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.common.vo.DownloadVO;
import com.alibaba.muse.common.vo.nodepackage.ZipDownloadVO;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelperImpl implements DownloadHelper {

    @Override
    public DownloadDO toDO(DownloadVO downloadVO) {
        if (downloadVO == null) {
            return null;
        }

        // All fourteen fields pass straight across, including cookie and downloadStatus, with no
        // conversion.
        return DownloadDO.builder()
                .id(downloadVO.getId())
                .description(downloadVO.getDescription())
                .sourceUrl(downloadVO.getSourceUrl())
                .cookie(downloadVO.getCookie())
                .destPath(downloadVO.getDestPath())
                .resourceType(downloadVO.getResourceType())
                .resourceId(downloadVO.getResourceId())
                .resourceSize(downloadVO.getResourceSize())
                .downloadStatus(downloadVO.getDownloadStatus())
                .downloadSize(downloadVO.getDownloadSize())
                .downloadSpeed(downloadVO.getDownloadSpeed())
                .gmtCreate(downloadVO.getGmtCreate())
                .gmtModified(downloadVO.getGmtModified())
                .deleted(downloadVO.getDeleted())
                .build();
    }

    @Override
    public DownloadDO toDO(ZipDownloadVO zipDownloadVO) {
        if (zipDownloadVO == null) {
            return null;
        }

        // Only description, sourceUrl, destPath, downloadStatus and downloadSize are set here. Id,
        // cookie, the resource fields, speed, timestamps and deleted stay at the builder's
        // defaults.
        DownloadDO.DownloadDOBuilder downloadDO = DownloadDO.builder();

        downloadDO.description(zipDownloadVO.getDescription())
                .sourceUrl(zipDownloadVO.getSourceUrl())
                .destPath(zipDownloadVO.getDestPath());
        // The zip view holds the status as a String. Enum.valueOf needs the exact constant name,
        // so a misspelled or differently cased value throws IllegalArgumentException, while a null
        // status is simply not set.
        if (zipDownloadVO.getDownloadStatus() != null) {
            downloadDO.downloadStatus(Enum.valueOf(DownloadStatus.class, zipDownloadVO.getDownloadStatus()));
        }
        return downloadDO.downloadSize(zipDownloadVO.getDownloadSize())
                .build();
    }

    @Override
    public DownloadVO toVO(DownloadDO downloadDO) {
        if (downloadDO == null) {
            return null;
        }

        return DownloadVO.builder()
                .id(downloadDO.getId())
                .description(downloadDO.getDescription())
                .sourceUrl(downloadDO.getSourceUrl())
                .cookie(downloadDO.getCookie())
                .destPath(downloadDO.getDestPath())
                .resourceType(downloadDO.getResourceType())
                .resourceId(downloadDO.getResourceId())
                .resourceSize(downloadDO.getResourceSize())
                .downloadStatus(downloadDO.getDownloadStatus())
                .downloadSize(downloadDO.getDownloadSize())
                .downloadSpeed(downloadDO.getDownloadSpeed())
                .gmtCreate(downloadDO.getGmtCreate())
                .gmtModified(downloadDO.getGmtModified())
                .deleted(downloadDO.getDeleted())
                .build();
    }

    @Override
    public List<DownloadDO> toDO(List<?> downloadVOs) {
        if (downloadVOs == null) {
            return null;
        }

        // A null list maps to null; otherwise the output keeps the input's size and order.
        List<DownloadDO> downloadDOList = new ArrayList<DownloadDO>(downloadVOs.size());
        for (Object downloadVOObj : downloadVOs) {
            // mapToDO resolves only DownloadVO elements, so this path never reaches the
            // ZipDownloadVO overload, and an element of any other type aborts the whole list.
            downloadDOList.add(mapToDO(downloadVOObj));
        }

        return downloadDOList;
    }

    @Override
    public List<DownloadVO> toVO(List<?> downloadDOs) {
        if (downloadDOs == null) {
            return null;
        }

        List<DownloadVO> downloadVOList = new ArrayList<DownloadVO>(downloadDOs.size());
        for (Object downloadDOObj : downloadDOs) {
            // Each element must be a DownloadDO, or mapToVO throws.
            downloadVOList.add(mapToVO(downloadDOObj));
        }

        return downloadVOList;
    }
}
