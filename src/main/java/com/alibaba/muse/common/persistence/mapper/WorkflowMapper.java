/*
 * Gives WorkflowDO generic CRUD through MyBatis-Flex's BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.mybatisflex.core.BaseMapper;

public interface WorkflowMapper extends BaseMapper<WorkflowDO> {

}
