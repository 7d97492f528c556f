/*
 * Gives PredictTaskDO generic insert, select, update and delete through BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.mybatisflex.core.BaseMapper;

public interface PredictTaskMapper extends BaseMapper<PredictTaskDO> {

}
