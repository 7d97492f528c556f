/*
 * MyBatis-Flex entity for the node table, one row per node declared by a node package version. The
 * list columns are converted to and from JSON by Fastjson2TypeHandler: descriptionImages, inputs,
 * outputs and argsOrder. inputs and outputs reuse NodeBuildSchema.VariableSchema, which is
 * Serializable for that reason. packageVersionId is the key the node service queries on, and
 * favorite is compared against 1.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.common.basic.NodeBuildSchema;
import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import com.mybatisflex.core.handler.Fastjson2TypeHandler;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 节点（来自节点包版本的 node_schema.json）
 */
@Table("node")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class NodeDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto key: null until insert.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;
    /**
     * 节点名称
     */
    private String name;
    /**
     * 节点类型
     */
    private String type;
    /**
     * 描述
     */
    private String description;
    /**
     * 描述图片
     */
    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<String> descriptionImages;
    /**
     * 封面
     */
    private String coverImage;
    /**
     * 输入
     */
    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<NodeBuildSchema.VariableSchema> inputs;
    /**
     * 输出
     */
    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<NodeBuildSchema.VariableSchema> outputs;
    /**
     * 组件方法参数顺序
     */
    @Column(typeHandler = Fastjson2TypeHandler.class)
    private List<String> argsOrder;
    /**
     * 是否收藏 0/1
     */
    private Integer favorite;
    /**
     * 节点包版本 ID
     */
    private Long packageVersionId;
    /**
     * 节点包标识(uname)
     */
    private String packageName;
    /**
     * 节点包版本名称
     */
    private String packageVersionName;
    /**
     * 扩展信息
     */
    private String extraInfo;
    /**
     * 分组
     */
    private String groupId;
    /**
     * Group display name, paired with groupId; it has the same name as the group field in
     * NodeBuildSchema.
     */
    private String groupName;
    /**
     * Group description, paired with groupId.
     */
    private String groupDescription;
    /**
     * Group cover image, paired with groupId.
     */
    private String groupCoverImage;
    /**
     * 创建时间
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;
    /**
     * 修改时间
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;
    /**
     * 是否逻辑删除
     */
    private Integer deleted;
}
