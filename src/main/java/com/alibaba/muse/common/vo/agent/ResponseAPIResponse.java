/*
 * Response body in Response API form, holding output messages whose content items are untyped
 * maps.
 */
package com.alibaba.muse.common.vo.agent;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Response API 形式的返回：output 为消息列表，每条消息的 content 为若干内容项
 */
@Data
public class ResponseAPIResponse {

    private List<Output> output;

    @Data
    public static class Output {
        /**
         * Each content item is a free-form map that keeps whatever keys the JSON holds.
         */
        private List<Map<String, Object>> content;
    }
}
