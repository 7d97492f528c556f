/*
 * Gives ModelVersionDO generic insert, select, update and delete through BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.mybatisflex.core.BaseMapper;

public interface ModelVersionMapper extends BaseMapper<ModelVersionDO> {

}
