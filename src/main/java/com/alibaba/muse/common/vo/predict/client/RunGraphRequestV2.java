package com.alibaba.muse.common.vo.predict.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Body of /async/run: the enabled nodes of a graph, the workers that run them, and the values fed
 * in and fetched out by "nodeId.input.var" / "nodeId.output.var".
 */
@Data
@Accessors(chain = true)
public class RunGraphRequestV2 {
    private String sessId;
    private Map<String, Object> feedPoints;
    private List<String> fetchPoints;
    private Map<String, VirtualNode> nodes;
    private List<WorkerArg> workerArgs;
    private SessCtx sessCtx;

    @Data
    @Accessors(chain = true)
    public static class VirtualNode {
        private String nodeId;
        private String nodeType;
        private Map<String, String> inputEdges;
        private String workerName;
    }

    /**
     * Either uri (a running worker) or executable and environ (a worker to spawn).
     */
    @Data
    @Accessors(chain = true)
    public static class WorkerArg {
        private String name;
        private String uri;
        private String executable;
        private Map<String, Object> environ;
    }

    @Data
    @Accessors(chain = true)
    public static class LibSaveCallBack {
        private String url;
        private String method;
        private Map<String, String> headers;
        private Map<String, Object> body;
    }

    /**
     * Session context. A map, so its keys (already snake_case) go out flat as "sess_ctx": {...}.
     */
    public static class SessCtx extends HashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        public SessCtx() {
        }

        public SessCtx(Map<String, Object> ctx) {
            super(ctx);
        }
    }
}
