/*
 * A response object with a session id, graph-wide node counts and times, and a per-node status map
 * whose entries carry untyped input and output maps; Lombok generates the accessors.
 */
package com.alibaba.muse.common.vo.predict.client;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each setter return the object itself, so a response can be filled in one
 * expression.
 */
@Data
@Accessors(chain = true)
public class RunGraphResponse {
    private String sessionId;
    private GraphStatus graphStatus;
    private Map<String, NodeStatus> nodeStatus;

    @Data
    @Accessors(chain = true)
    public static class GraphStatus {
        private String state;
        private int totalNodes;
        private int pendingNodes;
        private int processingNodes;
        private int finishedNodes;

        private long currentTime;
        private long startTime;
        private long finishTime;

    }

    @Data
    @Accessors(chain = true)
    public static class NodeStatus {
        private String state;
        private double progress;
        private NodeArgs args;

        private long startTime;
        private long finishTime;

        @Data
        @Accessors(chain = true)
        public static class NodeArgs {
            /**
             * The values are plain Objects, so readers must cast each entry to its expected type.
             */
            private Map<String, Object> inputs;
            private Map<String, Object> outputs;
        }
    }

}
