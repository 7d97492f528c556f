/*
 * Holds the fields for creating a node package version from a local zip, including the id, name
 * and version of its base environment.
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
public class NodePackageVersionLocalZipCreateVO implements Serializable {
    private Long packageId=null;
    private String packageVersionName;
    private Long baseEnvId;
    private  String baseEnvName;
    private String baseEnvVersion;
    /**
     * Only the no-args constructor sets "local" here; the builder ignores field initializers.
     */
    private String author= "local";
    private String coverImage;


}
