/*
 * Lombok generates the accessors; an explicit null in a request replaces the initializer default
 * rather than falling back to it.
 */
package com.alibaba.muse.common.basic;

import java.io.Serializable;

import lombok.Data;

/**
 * 分页参数，请求未传时取第 1 页、每页 10 条
 */
@Data
public class BasePageQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNumber = 1;

    private Integer pageSize = 10;
}
