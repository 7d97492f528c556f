/*
 * Exposes resource-library operations under /api/v1/resourceLib, including listing, package
 * detection, download-state checks, download history and download control. Each endpoint delegates
 * to ResourceLibService. Endpoints that fetch from the remote store take the caller's session from
 * the Muse-Cookie header and pass it on. A download first goes through validateDownload, then
 * download.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.ResourceLibService;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/resourceLib")
public class ResourceLibController {
    @Autowired
    ResourceLibService resourceLibService;

    @PostMapping("list")
    public Page<ResourceLibVO> list(@RequestBody ResourceListQuery query) {
        return resourceLibService.list(query);
    }

    @GetMapping("detect/nodePkg")
    public List<NodePkgBrief> detectNodePkg(@RequestHeader("Muse-Cookie") String cookie) {
        return resourceLibService.detectNodePkg(cookie);
    }

    @PostMapping("isDownloaded")
    public Map<Long, Boolean> isDownloaded(@RequestBody IsDownloadedQuery query) {
        return resourceLibService.isResourceDownloaded(query);
    }

    @GetMapping("download/list")
    public List<ResourceDownloadVO> listDownloads(@RequestParam("isActive") boolean isActive) {
        return resourceLibService.listDownloads(isActive);
    }

    /**
     * The resourceType request parameter is converted to the ResourceType enum by name, and an
     * unknown name fails binding.
     */
    @DeleteMapping("download/delete")
    public Boolean DeleteDownloadHistory(@RequestParam("resourceId") Long resourceId,
                                         @RequestParam("resourceType") ResourceType resourceType) {
        return resourceLibService.removeDownload(resourceId, resourceType);
    }

    @DeleteMapping("download/clean")
    public Boolean cleanDownloadHistory() {
        return resourceLibService.cleanDownloadHistory();
    }

    @PostMapping("download/start")
    public Boolean download(@RequestHeader("Muse-Cookie") String cookie, @RequestBody ShopDownloadReq shopDownloadReq) {
        // Validation runs first, so an exception from validateDownload stops the request before
        // any download starts.
        resourceLibService.validateDownload(shopDownloadReq);
        resourceLibService.download(cookie, shopDownloadReq);
        return true;
    }

    @PostMapping("batch/download/start")
    public Boolean batchDownload(@RequestHeader("Muse-Cookie") String cookie, @RequestBody List<ShopDownloadReq> shopDownloadReqs) {
        StringBuilder exception = new StringBuilder();
        // Each request is validated and started on its own, and a failure is recorded without
        // stopping the loop. Example: of three requests where only the second fails, the first and
        // third start and the error text names the second's id. An empty list returns true.
        shopDownloadReqs.forEach(shopDownloadReq -> {
            try {
                resourceLibService.validateDownload(shopDownloadReq);
                resourceLibService.download(cookie, shopDownloadReq);
            } catch (Exception e) {
                exception.append("resource: ").append(shopDownloadReq.getId()).append(" ").append(e.getMessage()).append("\n");
            }
        });

        if (!exception.isEmpty()) {
            // The exception is thrown only after every request was attempted, so downloads already
            // started are not undone by it.
            throw new RuntimeException("部分资源下载失败" + exception);
        }

        return true;
    }

    @PostMapping("download/pause")
    public Boolean pause(ResourceType entityType, Long resourceId) {
        resourceLibService.pause(entityType, resourceId);
        return true;
    }

    @PostMapping("download/resume")
    public Boolean resume(ResourceType entityType, Long resourceId) {
        resourceLibService.resume(entityType, resourceId);
        return true;
    }

    @PostMapping("download/stop")
    public Boolean stop(ResourceType entityType, Long resourceId) {
        resourceLibService.stop(entityType, resourceId);
        return true;
    }
}
