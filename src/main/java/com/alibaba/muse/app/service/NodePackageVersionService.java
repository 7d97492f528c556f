/*
 * Declares removal and info lookup of a node package version by id.
 */
package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.NodePackageVersionVO;

public interface NodePackageVersionService {
    Boolean removeById(Long id);

    NodePackageVersionVO getInfo(Long id);
}
