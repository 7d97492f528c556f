/*
 * Identifies an existing node package by id, together with the zip path for adding a new version
 * to it.
 */
package com.alibaba.muse.common.vo.nodepackage;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NodePackageVersionCreateVO {
    /**
     * 节点包id
     */
    private Long nodePackageId;

    /**
     * zip路径
     */
    private String zipPath;
}
