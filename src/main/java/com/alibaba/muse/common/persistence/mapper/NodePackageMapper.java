/*
 * Gives NodePackageDO generic insert, select, update and delete through BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.mybatisflex.core.BaseMapper;

public interface NodePackageMapper extends BaseMapper<NodePackageDO> {

}
