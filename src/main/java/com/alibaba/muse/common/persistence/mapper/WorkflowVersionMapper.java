/*
 * Gives WorkflowVersionDO generic insert, select, update and delete through BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.mybatisflex.core.BaseMapper;

public interface WorkflowVersionMapper extends BaseMapper<WorkflowVersionDO> {

}
