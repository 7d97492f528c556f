/*
 * Serializable view of one node: its identity, input and output variable schemas, argument order,
 * favourite flag, owning package version and group fields, plus package details that are filled in
 * after loading.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.basic.NodeBuildSchema;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 节点VO类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NodeVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String type;

    private String description;

    private List<String> descriptionImages;

    private String coverImage;

    /**
     * Inputs and outputs reuse NodeBuildSchema.VariableSchema, so a node's variables share the
     * shape of its build schema.
     */
    private List<NodeBuildSchema.VariableSchema> inputs;

    private List<NodeBuildSchema.VariableSchema> outputs;

    /**
     * Order of argument names, kept apart from the inputs list itself.
     */
    private List<String> argsOrder;

    /**
     * Favourite flag kept as an Integer, not a boolean.
     */
    private Integer favorite;

    private Long packageVersionId;

    /**
     * 节点包标识(uname)
     */
    private String packageName;

    private String extraInfo;

    /**
     * Group data is flattened onto each node; GroupVO gathers nodes that share a group.
     */
    private String groupId;

    private String groupName;

    private String groupDescription;

    private String groupCoverImage;

    private Date gmtCreate;

    private Date gmtModified;

    private Integer deleted;

    /**
     * 以下字段不落库，由 NodeService.fillNodeVO 按节点包/版本补全，与 GraphSchemaV2.ViewNode 同名
     */
    private Long packageId;

    /**
     * The version as text, beside the numeric packageVersionId above.
     */
    private String packageVersion;

    /**
     * Origin ids hold the counterpart package and version that this node's package came from.
     */
    private Long originPackageId;

    private Long originPackageVersionId;
}
