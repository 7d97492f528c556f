/*
 * Carries the search key, sort column and direction, and paging for listing workflows; direction
 * starts ascending and paging starts as a new BasePageQuery.
 */
package com.alibaba.muse.common.vo.workflow;

import com.alibaba.muse.common.basic.BasePageQuery;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Data
public class WorkflowFilterVO {

    @Schema(description = "搜索关键字(按名称搜索)")
    private String searchKey;

    @Schema(description = "排序关键字(gmt_create/gmt_modified)")
    private String orderKey;

    @Schema(description = "排序方式(true升序)")
    private Boolean orderAsc = true;

    @Schema(description = "分页信息")
    private BasePageQuery pageQuery = new BasePageQuery();

}
