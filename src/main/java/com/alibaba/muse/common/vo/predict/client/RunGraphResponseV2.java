/*
 * Serializable status snapshot of one graph run session: its overall state and node counters,
 * per-node status with outputs, and the values taken from the request's fetch points.
 */
package com.alibaba.muse.common.vo.predict.client;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Answer of /async/status. Only declared fields are kept, unknown ones are dropped.
 */
@Data
@Accessors(chain = true)
public class RunGraphResponseV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matches the session id returned when the run was started.
     */
    private String sessId;
    /**
     * Overall state, counters and timing of the session.
     */
    private SessStatus sessStatus;
    /**
     * Status of each node, mapped by a string key.
     */
    private Map<String, NodeStatus> nodeStatus;
    /**
     * Values of the request's fetch points, keyed "nodeId.output.var".
     */
    private Map<String, Object> fetchPoints;

    @Data
    @Accessors(chain = true)
    public static class SessStatus implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * pending, processing, success, failed, timeout, canceled or paused.
         */
        private String state;
        /**
         * Node counters for the session; together they show how far the run has got.
         */
        private Integer totalNodes;
        private Integer pendingNodes;
        private Integer processingNodes;
        private Integer finishedNodes;

        /**
         * Timestamp of the snapshot, so elapsed time can be computed from startTime while the run
         * continues.
         */
        private Long currentTime;
        private Long startTime;
        /**
         * Left null while the session is still running.
         */
        private Long finishTime;
        /**
         * Describes why the session failed.
         */
        private String errorMessage;
    }

    @Data
    @Accessors(chain = true)
    public static class NodeStatus implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * State of one node, given as text.
         */
        private String state;
        /**
         * A Double, so fractional progress can be reported.
         */
        private Double progress;
        private Long startTime;
        private Long finishTime;
        /**
         * The node's output values in an untyped map.
         */
        private Map<String, Object> outputs;
        private String errorMessage;
    }
}
