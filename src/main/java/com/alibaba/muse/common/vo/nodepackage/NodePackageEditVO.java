/*
 * Request body for editing a node package and reconciling its versions in one call.
 */
package com.alibaba.muse.common.vo.nodepackage;

import java.util.List;

import lombok.Data;

@Data
public class NodePackageEditVO {

    /**
     * Picks the package to change.
     */
    private Long id;

    private String name;

    private String description;

    /**
     * 版本 id 为空的新增，有 id 的更新，不在列表中的已有版本被删除
     */
    private List<PkgVersionEditVO> versions;

    @Data
    public static class PkgVersionEditVO {
        /**
         * A null id marks a new version; a present id updates that version.
         */
        private Long id;

        /**
         * 版本路径；换成新的 .nodebin 包路径时重新解压
         */
        private String path;

        private String versionName;

        private String description;

        private List<String> coverImages;

        private Integer debugPort;
    }
}
