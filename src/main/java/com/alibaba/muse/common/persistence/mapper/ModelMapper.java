/*
 * Gives ModelDO generic CRUD through MyBatis-Flex's BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.mybatisflex.core.BaseMapper;

public interface ModelMapper extends BaseMapper<ModelDO> {

}
