/*
 * Query bean naming one entity by type and id, plus the version ids whose download state is asked
 * about.
 */
package com.alibaba.muse.common.vo.resource.client;

import com.alibaba.muse.common.enums.ShopEntityType;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class IsDownloadedQuery {

    @Schema(description = "实体类型")
    private ShopEntityType resourceType;

    @Schema(description = "实体id")
    private Long id;

    /**
     * Starts as an empty list rather than null, so callers that never set it can iterate without a
     * null check.
     */
    @Schema(description = "实体版本id(无版本时传空)")
    private List<Long> versionIds = new ArrayList<>();
}
