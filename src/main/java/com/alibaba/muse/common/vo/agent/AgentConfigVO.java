/*
 * Holds agent configuration as a tree: a list of media entries, each with its own list of model
 * settings, plus a single prompt setting; Lombok @Data generates accessors, equals, hashCode and
 * toString for each class.
 */
package com.alibaba.muse.common.vo.agent;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AgentConfigVO {
    /**
     * Collections start empty rather than null, so a new instance can be iterated straight away.
     */
    private List<MediaConfig> mediaConfigs = new ArrayList<>();
    private PromptConfig promptConfig = new PromptConfig();

    @Data
    public static class MediaConfig {
        private Long mediaId;
        private String mediaIcon;
        private String mediaType;
        private String mediaName;

        private List<ModelConfig> modelConfigs = new ArrayList<>();
    }

    @Data
    public static class ModelConfig {
        private Long modelId;
        private String modelUname;
        private String modelName;
        private String modelDescription;
        private String modelCoverUrl;
        private Integer maxImageInput;
        private List<Integer> numberConfigs = new ArrayList<>();
        private List<String> ratioConfigs = new ArrayList<>();
        private List<Integer> timeConfigs = new ArrayList<>();
    }

    @Data
    public static class PromptConfig {
        /**
         * Defaults to 2000 unless set; nothing here enforces it.
         */
        private Long maxPromptLength = 2000L;
    }
}
