/*
 * Holds the fields for creating a node package from a local zip, with the details of a version
 * nested in one field.
 */
package com.alibaba.muse.common.vo.nodepackage;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NodePackageLocalZipCreateVO implements Serializable {

    private String packageName;
    private String packageDescription;
    /**
     * Only the no-args constructor applies this "local" default; Lombok's builder ignores field
     * initializers.
     */
    private String author="local";
    private String coverImage;
    private NodePackageVersionLocalZipCreateVO nodePackageVersionLocalZipCreateVO;
}
