package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.mybatisflex.core.service.IService;

import java.util.List;

/**
 * Adds list queries to the generic MyBatis-Flex CRUD for PredictTaskDO. Tasks can be listed by
 * scheduling state (timed out, scheduled, queueing, remote pending or remote processing) or by
 * their predict record ID.
 */
public interface PredictTaskRepository extends IService<PredictTaskDO> {

    /**
     * 查询超时处理中的记录
     *
     * @return 任务信息
     */
    List<PredictTaskDO> listTimeoutRunningTasks();

    /**
     * 查询预调度中的任务
     *
     * @return 任务信息
     */
    List<PredictTaskDO> listScheduledTasks();

    /**
     * 查询远端预调度生成中的任务
     *
     * @return 任务信息
     */
    List<PredictTaskDO> listRemoteScheduledProcessingTasks();

    /**
     * 排队中的任务
     *
     * @return 任务信息
     */
    List<PredictTaskDO> listQueueingTasks();

    /**
     * 远端预调度中的任务
     *
     * @return 任务信息
     */
    List<PredictTaskDO> listRemoteScheduledPendingTasks();

    /**
     * 根据推理记录ID查询任务列表
     *
     * @param recordId 推理记录ID
     * @return 任务信息
     */
    List<PredictTaskDO> listTasksByRecordId(Long recordId);

}
