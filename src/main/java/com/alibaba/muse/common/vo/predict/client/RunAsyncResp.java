/*
 * Reply to an asynchronous run, holding the session id.
 */
package com.alibaba.muse.common.vo.predict.client;

import lombok.Data;

@Data
public class RunAsyncResp {
    private String sessId;
}
