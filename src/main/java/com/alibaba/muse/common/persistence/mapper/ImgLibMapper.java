/*
 * Gives ImageMediaDO generic CRUD through MyBatis-Flex's BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.mybatisflex.core.BaseMapper;

public interface ImgLibMapper extends BaseMapper<ImageMediaDO> {

}
