/*
 * Request payload made of a text prompt, a list of image entries and one media selection that
 * nests a model choice; Lombok @Data generates getters, setters, equals, hashCode and toString for
 * each class.
 */
package com.alibaba.muse.common.vo.agent;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AgentRequest {

    private String prompt;

    /**
     * Starts as an empty list, so a request built without images reads as empty rather than null
     * unless a setter assigns null.
     */
    private List<ImageConfig> imageConfigs = new ArrayList<>();

    private MediaConfig mediaConfig;

    @Data
    public static class ImageConfig{
        private String imageUrl;
        private String imageMode;
    }

    @Data
    public static class MediaConfig{
        private Long mediaId;
        private String mediaIcon;
        private String mediaType;
        private String mediaName;
        private ModelConfig modelConfig;
    }

    @Data
    public static class ModelConfig{
        private Long modelId;
        private String modelUname;
        private String modelName;
        private String modelDescription;
        private String modelCoverUrl;
        private Integer numberConfig;
        private String ratioConfig;
        private Integer timeConfig;
    }
}
