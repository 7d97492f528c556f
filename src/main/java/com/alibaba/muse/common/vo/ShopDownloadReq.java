/*
 * Request naming a resource type, an id and version ids.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.enums.ResourceType;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ShopDownloadReq {

    private ResourceType entityType;

    private Long id;

    /**
     * Defaults to an empty list, not null.
     */
    private List<Long> versionIds = new ArrayList<>();

}
