/*
 * Maps one row of the node_package table for MyBatis-Flex, with Lombok generating accessors, a
 * builder and both constructors.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.RelationOneToMany;
import com.mybatisflex.annotation.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(value = "node_package")
@EqualsAndHashCode(callSuper = false)
public class NodePackageDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert, so leave it null when building a new row.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;

    private String name;

    private String uname;

    private String description;

    private Long originId;

    private String originOwnerName;

    private String originOrganizationName;

    /**
     * Kept as a plain number, without the date handler used for the gmt fields.
     */
    private Long originGmtModified;

    /**
     * Both timestamps are converted by SqliteDateTypeHandler when read or written.
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;

    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;

    private Integer deleted;

    private Integer favorite;

    /**
     * Filled with the version rows whose packageId equals this row's id.
     */
    @RelationOneToMany(
            selfField = "id",
            targetField = "packageId"
    )
    private List<NodePackageVersionDO> versions;

}
