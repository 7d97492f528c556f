/*
 * Request body in Response API form, holding input messages whose content items are untyped maps.
 */
package com.alibaba.muse.common.vo.agent;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Response API 形式的请求：input 为消息列表，每条消息的 content 为若干内容项
 */
@Data
public class ResponseAPIRequest {

    private List<Input> input;

    @Data
    public static class Input {
        /**
         * Each content item is a free-form map, so keys pass through without type checks.
         */
        private List<Map<String, Object>> content;
    }
}
