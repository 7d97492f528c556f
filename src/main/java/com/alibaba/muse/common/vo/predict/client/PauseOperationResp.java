/*
 * Lombok-generated accessors carry a boxed, possibly null paused flag and a sessId.
 */
package com.alibaba.muse.common.vo.predict.client;

import lombok.Data;

@Data
public class PauseOperationResp {
    private Boolean paused;

    private String sessId;
}
