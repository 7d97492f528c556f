/*
 * Response that carries one graph schema; Lombok generates its accessors.
 */
package com.alibaba.muse.common.vo.agent;

import com.alibaba.muse.common.basic.GraphSchemaV2;

import lombok.Data;

@Data
public class AddWorkflowResponse {
    private GraphSchemaV2 graphSchema;
}
