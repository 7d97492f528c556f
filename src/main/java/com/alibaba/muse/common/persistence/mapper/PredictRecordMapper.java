/*
 * Gives PredictRecordDO generic insert, select, update and delete through BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.mybatisflex.core.BaseMapper;

public interface PredictRecordMapper extends BaseMapper<PredictRecordDO> {

}
