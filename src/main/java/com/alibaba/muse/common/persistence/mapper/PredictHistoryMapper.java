/*
 * Gives PredictHistoryDO generic insert, select, update and delete through BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.PredictHistoryDO;
import com.mybatisflex.core.BaseMapper;

public interface PredictHistoryMapper extends BaseMapper<PredictHistoryDO> {

}
