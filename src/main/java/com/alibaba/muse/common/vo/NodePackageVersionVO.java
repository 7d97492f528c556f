/*
 * Serializable value object describing one version of a node package: build and version names,
 * debug port, path, cover images, origin details, audit timestamps, a deleted flag, sync status,
 * and nested node group and environment views. Lombok generates getters, setters, equals/hashCode,
 * a builder and both constructors.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.vo.node.NodeGroupVO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NodePackageVersionVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long   id;

    private Long   packageId;

    private String buildId;

    private String versionName;

    private Integer debugPort;

    private String path;

    private List<String> coverImages;

    private Long   originId;

    private String originOwnerName;

    private String originOrganizationName;

    /**
     * Kept as a Long, unlike the Date timestamps below, so callers must convert it themselves.
     */
    private Long   originGmtModified;

    private Date   gmtCreate;

    private Date   gmtModified;

    /**
     * Boxed Integer, so it stays null until set.
     */
    private Integer    deleted;

    private SyncStatus syncStatus;

    private NodeGroupVO nodeGroupVO;

    private EnvVO envVO;

}
