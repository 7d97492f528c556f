/*
 * Carries the zip path used to create a node package, with Lombok-generated accessors and
 * constructors.
 */
package com.alibaba.muse.common.vo.nodepackage;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NodePackageCreateVO {
    /**
     * zip路径
     */
    private String zipPath;
}
