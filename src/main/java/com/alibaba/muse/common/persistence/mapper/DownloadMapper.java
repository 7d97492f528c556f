/*
 * Gives DownloadDO generic CRUD through MyBatis-Flex's BaseMapper.
 */
package com.alibaba.muse.common.persistence.mapper;

import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.mybatisflex.core.BaseMapper;

public interface DownloadMapper extends BaseMapper<DownloadDO> {

}
