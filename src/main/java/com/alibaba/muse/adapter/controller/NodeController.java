/*
 * Exposes REST endpoints under /api/v1/node for node create, update, delete, detail, paging,
 * favourite marking and canvas-panel data. Each endpoint makes exactly one delegated call. The
 * canvas panel comes from NodeService, and every other endpoint uses NodeRepository, with
 * NodeHelper converting between NodeVO and NodeDO. No endpoint here checks anything before it
 * writes or deletes.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.NodeService;
import com.alibaba.muse.common.helper.NodeHelper;
import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.vo.NodeVO;
import com.alibaba.muse.common.vo.node.CanvasPanelVO;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.NodeRepository;
import com.mybatisflex.core.paginate.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/node")
public class NodeController {

    /**
     * All VO/DO conversions in this controller use this shared helper instance.
     */
    NodeHelper helper = NodeHelper.INSTANCE;

    @Autowired
    NodeService nodeService;

    @Autowired
    private NodeRepository nodeRepository;
    @Autowired
    private NodePackageRepository nodePackageRepository;
    @Autowired
    private NodePackageVersionRepository nodePackageVersionRepository;

    @GetMapping("favorite/{id}")
    public boolean favorite(@PathVariable Long id) {
        // Favouriting is done over GET; the repository sets the flag for the given id and returns
        // the outcome.
        return nodeRepository.favorite(id);
    }

    @GetMapping("unfavorite/{id}")
    public boolean unfavorite(@PathVariable Long id) {
        // Reverses favorite for the same id through the repository.
        return nodeRepository.unfavorite(id);
    }

    @PostMapping("create")
    public boolean create(@RequestBody NodeVO nodeVO) {
        // The VO is converted to a DO and inserted, and the save result is returned.
        return nodeRepository.save(helper.toDO(nodeVO));
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        // Deletes by id with no check on related records.
        return nodeRepository.removeById(id);
    }

    @PutMapping("update")
    public boolean update(@RequestBody NodeVO nodeVO) {
        // The DO built from the VO must carry an existing id, because updateById matches on it.
        return nodeRepository.updateById(helper.toDO(nodeVO));
    }

    @GetMapping("canvasPanel")
    public CanvasPanelVO canvasPanel() {
        // The panel content is built entirely in NodeService; this method only returns it.
        return nodeService.canvasPanel();
    }

    @GetMapping("getInfo/{id}")
    public NodeVO getInfo(@PathVariable Long id) {
        // Unlike the node package endpoints, the detail view is a plain helper conversion of the
        // repository row.
        return helper.toVO(nodeRepository.getById(id));
    }

    @GetMapping("page")
    public Page<NodeVO> page(Page<NodeVO> page) {
        // Page settings come from request parameters. They are mapped to a DO page for the query,
        // and the resulting records are converted back to NodeVO.
        return nodeRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }
}
