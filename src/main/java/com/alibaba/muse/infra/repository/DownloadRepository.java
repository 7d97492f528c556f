package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.mybatisflex.core.service.IService;

import java.util.List;

/**
 * Adds three status-based lists of DownloadDO to the generic MyBatis-Flex IService CRUD
 * operations.
 */
public interface DownloadRepository extends IService<DownloadDO> {

    /**
     * 查询待下载的数据
     *
     * @return 数据
     */
    List<DownloadDO> listPendings();

    /**
     * 查询aria2正在下载任务
     *
     * @return  数据
     */
    List<DownloadDO> listAria2Downloadings();

    /**
     * 查询指定资源正在下载的任务
     *
     * @param resourceId    资源ID
     * @param resourceType  资源Type
     */
    List<DownloadDO> listResourceDownloadings(Long resourceId, String resourceType);
}
