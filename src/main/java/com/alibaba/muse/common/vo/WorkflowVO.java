/*
 * Serializable data holder for one workflow, its origin details and a nested list of version
 * records.
 */
package com.alibaba.muse.common.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies accessors, equals, hashCode, toString, both constructors and a builder; fields
 * not set on the builder stay null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class WorkflowVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long                    id;
    private String                  name;
    private String                  uname;
    private Long                    originId;
    private String                  originOwnerName;
    private String                  originOrganizationName;
    private Long                    originGmtModified;
    private Boolean                 pin;
    private Date                    gmtCreate;
    private Date                    gmtModified;
    private Integer                 deleted;
    /**
     * Serialized with this object, so its elements must be Serializable too.
     */
    private List<WorkflowVersionVO> versions;
}
