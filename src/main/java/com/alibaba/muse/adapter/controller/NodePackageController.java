/*
 * Exposes REST endpoints under /api/v1/nodePackage for node packages. Almost all of them delegate
 * to NodePackageService, which receives the dedicated add and edit VOs and returns NodePackageVO.
 * The list and detail endpoints call service methods whose names indicate that version data is
 * included. Only paging reads NodePackageRepository directly, with NodePackageHelper converting
 * each record.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.NodePackageService;
import com.alibaba.muse.common.helper.NodePackageHelper;
import com.alibaba.muse.common.vo.NodePackageVO;
import com.alibaba.muse.common.vo.nodepackage.NodePackageAddVO;
import com.alibaba.muse.common.vo.nodepackage.NodePackageEditVO;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.mybatisflex.core.paginate.Page;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/nodePackage")
public class NodePackageController {
    NodePackageHelper helper = NodePackageHelper.INSTANCE;

    @Autowired
    NodePackageService nodePackageService;

    @Autowired
    private NodePackageRepository nodePackageRepository;

    @GetMapping("favorite/{id}")
    public boolean favorite(@PathVariable Long id) {
        // Favouriting is a GET that is handled by the service, whereas NodeController sends the
        // same action to its repository.
        return nodePackageService.favorite(id);
    }

    @GetMapping("unfavorite/{id}")
    public boolean unfavorite(@PathVariable Long id) {
        return nodePackageService.unfavorite(id);
    }

    @PostMapping("add")
    public NodePackageVO add(@RequestBody NodePackageAddVO nodePackageAddVO) {
        // Returns the created package as a VO rather than a boolean, so the caller receives what
        // the service built.
        return nodePackageService.add(nodePackageAddVO);
    }

    @PostMapping("edit")
    public NodePackageVO edit(@RequestBody NodePackageEditVO nodePackageEditVO) {
        // Editing takes a separate edit VO and returns the service's resulting package VO.
        return nodePackageService.edit(nodePackageEditVO);
    }

    @GetMapping("copy/{id}")
    public NodePackageVO copy(@PathVariable Long id) {
        // Copying is triggered by GET with only the source id; the service creates the copy and
        // returns it.
        return nodePackageService.copy(id);
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        // Removal goes straight to the service, with no sibling-count check in this controller.
        return nodePackageService.removeById(id);
    }

    @GetMapping("list")
    public List<NodePackageVO> list() {
        // Returns the service's with-version list instead of converting raw rows here.
        return nodePackageService.listWithVersion();
    }

    @GetMapping("getInfo/{id}")
    public NodePackageVO getInfo(@PathVariable Long id) {
        // Fetches one package through the same with-version path that list uses.
        return nodePackageService.getWithVersionById(id);
    }

    @GetMapping("page")
    public Page<NodePackageVO> page(Page<NodePackageVO> page) {
        // Paging bypasses the service and maps each record with the helper alone, unlike list and
        // getInfo, which use the service's with-version lookups.
        return nodePackageRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }
}
