/*
 * Pairs a version id with the zip path used to update that version.
 */
package com.alibaba.muse.common.vo.nodepackage;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NodePackageVersionLocalUpdateVO {
    private Long versionId;
    private String zipPath;
}
