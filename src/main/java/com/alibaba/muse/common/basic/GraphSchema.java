/*
 * Plain data holder for a graph: a list of node definitions plus a string-keyed map of input and
 * output arguments. Lombok generates accessors, equality and toString for each class here, and
 * chained accessors make every setter return the object, so calls can be strung together.
 */
package com.alibaba.muse.common.basic;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 前端节点Schema
 */
@Data
@Accessors(chain = true)
public class GraphSchema {

    private List<NodeDef> nodes;
    /**
     * Each value holds separate input and output maps, but nothing here ties these keys to the
     * entries in the nodes list.
     */
    private Map<String, NodeArgs> args;

    @Data
    @Accessors(chain = true)
    public static class NodeDef {

        private String nodeId;
        private String nodeName;
        private String nodeType;
        private String nodeDescription;

        private Long packageId;
        private Long packageVersionId;
        private Long originPackageId;
        private Long originPackageVersionId;
        private String packageBuildId;

        private String packageNameVersion;

        private String device;

        private List<Variable> inputVars;
        private List<Variable> outputVars;

        /**
         * Starts as true on construction, but as a Boolean the setter can still set it to null.
         */
        private Boolean enable = true;
        private Map<String, Object> frontExtra;

        @Data
        @Accessors(chain = true)
        public static class Variable {
            private String name;
            private String valueType;
            /**
             * Typed as Object, so it can hold a value of any shape with no check here.
             */
            private Object from;
            private String description;
            private String componentType;
            private Map<String, Object> componentProps;
        }

    }

    @Data
    @Accessors(chain = true)
    public static class NodeArgs {
        private Map<String, Object> inputs;
        private Map<String, Object> outputs;
    }

    @Data
    @Accessors(chain = true)
    public static class ModelMeta {
        private Long modelId;
        private Long modelVersionId;
        private Long originModelId;
        private Long originModelVersionId;
        private String modelName;
        private String version;
        private String type;
        private String sdVersion;
        private String path;
        private Long size;
        /**
         * CoverImage carries only a url string.
         */
        private CoverImage firstCoverImage;
    }

    @Data
    @Accessors(chain = true)
    public static class CoverImage {
        private String url;
    }

}
