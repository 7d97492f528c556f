/*
 * Deserialization shape for one node entry; NodeDO carries columns of the same names. inputs and
 * outputs hold VariableSchema items, argsOrder lists argument names, and the four group fields
 * place the node in a group.
 */
package com.alibaba.muse.common.basic;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 节点包内 node_schema.json 的一项（该文件是本类的 JSON 数组）
 */
@Data
public class NodeBuildSchema {
    private String name;
    private String type;
    private String description;
    private List<String> descriptionImages;
    private String coverImage;
    private List<VariableSchema> inputs;
    private List<VariableSchema> outputs;
    private List<String> argsOrder;
    private String groupId;
    private String groupName;
    private String groupDescription;
    private String groupCoverImage;

    /**
     * 节点的一个输入/输出变量；存入 node 表的 inputs/outputs 列，并随 NodeVO 序列化
     */
    @Data
    public static class VariableSchema implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String description;
        private String valueType;
        private String componentType;
        /**
         * Free-form properties for the input component, kept as a map so any JSON object shape is
         * accepted.
         */
        private Map<String, Object> componentProps;
    }
}
