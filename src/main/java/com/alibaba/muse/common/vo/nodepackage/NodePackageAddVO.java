/*
 * Request body for adding a node package with one or more versions; each version points at a
 * package file.
 */
package com.alibaba.muse.common.vo.nodepackage;

import java.util.List;

import lombok.Data;

@Data
public class NodePackageAddVO {

    private String name;

    private String uname;

    private String description;

    private List<PkgVersionAddVO> versions;

    @Data
    public static class PkgVersionAddVO {
        private String versionName;

        /**
         * .nodebin 包路径
         */
        private String path;

        private String description;

        private List<String> coverImages;

        /**
         * Integer, so null means no debug port was given.
         */
        private Integer debugPort;
    }
}
