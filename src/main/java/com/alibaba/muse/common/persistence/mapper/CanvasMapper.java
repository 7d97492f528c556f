/*
 * Gives CanvasDO generic CRUD through MyBatis-Flex's BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.CanvasDO;
import com.mybatisflex.core.BaseMapper;

public interface CanvasMapper extends BaseMapper<CanvasDO> {

}
