/*
 * Maps one row of the workflow table for MyBatis-Flex, with Lombok generating accessors, both
 * constructors and a builder, and carries the row's related versions as a list.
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
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table(value = "workflow")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class WorkflowDO implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * KeyType.Auto leaves the key to the database's auto-increment on insert.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;
    
    private String name;
    
    private String uname;
    
    private Long originId;
    
    private String originOwnerName;
    
    private String originOrganizationName;
    
    private Long originGmtModified;
    
    private Boolean pin;
    
    /**
     * Both timestamps are read and written through the SQLite date handler instead of the default
     * Date mapping.
     */
    @Column (typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;
    
    @Column (typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;
    
    private Integer deleted;
    
    /**
     * Filled with the WorkflowVersionDO rows whose workflowId equals this id, rather than stored
     * as a column of this table.
     */
    @RelationOneToMany(selfField = "id", targetField = "workflowId")
    private List<WorkflowVersionDO> versions;
}
