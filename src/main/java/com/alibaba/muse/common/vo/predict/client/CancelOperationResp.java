/*
 * Lombok-generated accessors carry a boxed, possibly null cancelled flag and a sessId.
 */
package com.alibaba.muse.common.vo.predict.client;

import lombok.Data;

@Data
public class CancelOperationResp {
    private Boolean cancelled;

    private String sessId;
}
