package com.alibaba.muse.app.service;

import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.vo.ResourceLibVO;
import com.alibaba.muse.common.vo.ShopDownloadReq;
import com.alibaba.muse.common.vo.canvas.NodePkgBrief;
import com.alibaba.muse.common.vo.resource.ResourceDownloadVO;
import com.alibaba.muse.common.vo.resource.client.IsDownloadedQuery;
import com.alibaba.muse.common.vo.resource.client.ResourceListQuery;
import com.mybatisflex.core.paginate.Page;

import java.util.List;
import java.util.Map;

public interface ResourceLibService {

    /**
     * Pause, resume and stop need the resource type along with the id, as removeDownload does.
     */
    void pause(ResourceType resourceType, Long id);

    void resume(ResourceType resourceType, Long id);

    void stop(ResourceType resourceType, Long id);

    /**
     * 列表
     */
    Page<ResourceLibVO> list(ResourceListQuery postShopResourceQuery);

    /**
     * The cookie is passed in explicitly. validateDownload takes the same request type.
     */
    void download(String cookie, ShopDownloadReq req);

    void validateDownload(ShopDownloadReq req);

    List<ResourceDownloadVO> listDownloads(Boolean isActive);

    /**
     * The result maps each resource id to whether it is downloaded.
     */
    Map<Long, Boolean> isResourceDownloaded(IsDownloadedQuery query);

    Boolean removeDownload(Long id, ResourceType resourceType);

    Boolean cleanDownloadHistory();

    /**
     * Looks for shop node packages that have a newer remote version and returns a brief entry for
     * each.
     */
    List<NodePkgBrief> detectNodePkg(String cookie);
}
