/*
 * Holds a processing graph as plain data: nodes keyed by string, plus feed, propagate and fetch
 * points that name values entering, passing through and leaving the graph. Each ViewNode carries
 * its package identity, its input and output variables, and input edges that tie its own input
 * fields to upstream output fields. ModelMeta separately describes a model and its cover image.
 * The classes have no logic beyond Lombok-generated accessors; chained setters return the
 * instance, so a schema can be built in one expression.
 */
package com.alibaba.muse.common.basic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GraphSchemaV2 {
    /**
     * Starts as an empty map rather than null, so callers can add to it directly; a setter can
     * still replace it with null.
     */
    private Map<String, ViewNode> nodes = new HashMap<>();

    // key是viewVar的key
    private Map<String, Object> feedPoints = new HashMap<>();

    private Map<String, Object> propagatePoints = new HashMap<>();

    /**
     * A list, so insertion order is kept and duplicate names are not rejected.
     */
    private List<String> fetchPoints = new ArrayList<>();

    @Data
    @Accessors(chain = true)
    public static class ViewNode {
        private String nodeId;

        /**
         * Node类型，三种：auxView/CVPackage/ModelPackage
         */
        private String nodeType;

        /**
         * 输入边，key：目标节点入参字段,val：上游节点出参字段
         */
        private Map<String, String> inputEdges = new HashMap<>();

        private String nodeName;

        private String nodeDescription;

        /**
         * 节点对应的CVPackageId/ModelPackageId/auxViewId，特殊值 0 表示viewNode
         */
        private Long packageId;

        /**
         * 节点对应的CVPackageVersionId/ModelPackageVersionId/auxViewVersionId，特殊值 0 表示viewNode
         */
        private Long packageVersionId;

        /**
         * 节点原始CVPackageId/ModelPackageId/auxViewId，特殊值 0 表示viewNode
         */
        private Long originPackageId;

        /**
         * 节点原始CVPackageVersionId/ModelPackageVersionId/auxViewVersionId，特殊值 0 表示viewNode
         */
        private Long originPackageVersionId;

        private String packageBuildId;

        private String packageName;

        /**
         * 节点对应的CVPackage/ModelPackage/auxView的唯一标识
         */
        private String packageUname;

        /**
         * 节点对应的CVPackage/ModelPackage/auxView的version
         */
        private String packageVersion;

        private List<Variable> inputVars = new ArrayList<>();

        private List<Variable> outputVars = new ArrayList<>();

        /**
         * 组件方法参数顺序
         */
        private List<String> argsOrder = new ArrayList<>();

        /**
         * 组件是否启用
         */
        private Boolean enable = true;

        private Map<String, Object> frontExtra = new HashMap<>();

        @Data
        @Accessors(chain = true)
        public static class Variable {
            private String name;

            /**
             * int、float、string、boolean、list_float、list_string、list_int
             */
            private String valueType;

            private String description;

            /**
             * variable/select/string/number/upload/boolean/list_float/list_string/list_int
             */
            private String componentType;

            /**
             * 动态预览列表变量，是否需要展示handle
             */
            private Boolean haveHandle;

            /**
             * componentType为list时，componentProps存储list子类型
             */
            private Map<String, Object> componentProps = new HashMap<>();

            /**
             * Declared as Object, so its runtime type is not tied to valueType and readers must
             * cast.
             */
            private Object value;

        }
    }

    @Data
    @Accessors(chain = true)
    public static class ModelMeta {
        private Long modelId;

        private Long modelVersionId;

        private Long originModelId;

        private Long originModelVersionId;

        /**
         * 模型name，前端用做模型名称
         */
        private String modelName;

        private String version;


        /**
         * 模型类型
         */
        private String type;
        /**
         * 模型SD底模version
         */
        private String sdVersion;

        /**
         * 模型sd底模的二级分类
         */
        private String sdSubVersion;

        private List<String> path = new ArrayList<>();

        // 模型大小
        private Long size;

        /**
         * Unlike the collections above, this starts null until set.
         */
        private CoverImage firstCoverImage;

        @Data
        @Accessors(chain = true)
        public static class CoverImage {
            private String url;

        }
    }
}
