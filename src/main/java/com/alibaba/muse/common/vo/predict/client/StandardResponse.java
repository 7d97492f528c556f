package com.alibaba.muse.common.vo.predict.client;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Envelope of every predict service answer: {"code":0,"message":"ok","data":...}. Only data is
 * read.
 */
@Data
@Accessors(chain = true)
public class StandardResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T data;
}
