/*
 * Gathers the filters for listing resources (entity type, keyword, Stable Diffusion versions,
 * model types, media type and source) along with sort key, direction and paging. Sorting defaults
 * to id ascending and paging to a fresh page object, so a query built with no setters still
 * carries ordering and paging.
 */
package com.alibaba.muse.common.vo.resource.client;

import com.alibaba.muse.common.basic.BasePageQuery;
import com.alibaba.muse.common.enums.EntitySource;
import com.alibaba.muse.common.enums.MediaType;
import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.ShopEntityType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.util.List;

@Data
public class ResourceListQuery {

    @Schema(description = "实体类型")
    private ShopEntityType resourceType;

    @Schema(description = "查询关键字")
    private String queryKey;

    @Schema(description = "模型版本(空为ALL)")
    private List<StableDiffusionVersion> sdVersions;

    @Schema(description = "模型类型(空为ALL)")
    private List<ModelType> modelTypes;

    @Schema(description = "媒体类型(空为ALL)")
    private MediaType mediaType;

    @Schema(description = "实体来源(空为ALL)")
    private EntitySource entitySource;

    /**
     * Stored as a free string, so only the schema text limits it to the three listed keys.
     */
    @Schema(description = "排序关键字(id/gmt_create/gmt_modified)")
    private String orderKey = "id";

    @Schema(description = "排序方式")
    private Boolean isOrderAsc = true;

    /**
     * Initialized to a new BasePageQuery so that paging is never null unless a caller sets it to
     * null.
     */
    private BasePageQuery basePageQuery = new BasePageQuery();
}
