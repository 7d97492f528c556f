/*
 * Declares a public class with no fields, methods or annotations.
 */
package com.alibaba.muse.common.vo.predict.task;

public class PredictTaskStatusResp {
}
