/*
 * Gives EnvDO generic CRUD through MyBatis-Flex's BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.mybatisflex.core.BaseMapper;

public interface EnvMapper extends BaseMapper<EnvDO> {

}
