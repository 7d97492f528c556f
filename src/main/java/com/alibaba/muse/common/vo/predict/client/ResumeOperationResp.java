/*
 * Lombok-generated accessors carry a boxed, possibly null resumed flag and a sessId.
 */
package com.alibaba.muse.common.vo.predict.client;

import lombok.Data;

@Data
public class ResumeOperationResp {
    private Boolean resumed;

    private String sessId;
}
