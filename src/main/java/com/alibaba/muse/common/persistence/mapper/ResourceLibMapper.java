/*
 * Gives ResourceLibVO generic CRUD through MyBatis-Flex's BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.vo.ResourceLibVO;
import com.mybatisflex.core.BaseMapper;

public interface ResourceLibMapper extends BaseMapper<ResourceLibVO> {


}
