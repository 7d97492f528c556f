/*
 * Gives NodePackageVersionDO generic insert, select, update and delete through BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.mybatisflex.core.BaseMapper;

public interface NodePackageVersionMapper extends BaseMapper<NodePackageVersionDO> {

}
