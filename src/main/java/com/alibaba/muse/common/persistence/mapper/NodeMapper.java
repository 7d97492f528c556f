/*
 * Gives NodeDO generic CRUD through MyBatis-Flex's BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.mybatisflex.core.BaseMapper;

public interface NodeMapper extends BaseMapper<NodeDO> {

}
