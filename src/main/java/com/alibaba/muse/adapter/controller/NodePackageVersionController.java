/*
 * Exposes REST endpoints under /api/v1/nodePackageVersion to fetch, delete and page node package
 * versions. Detail lookup and the final delete go through NodePackageVersionService. The existence
 * check and the sibling count read NodePackageVersionRepository directly. A version can be deleted
 * only if at least one other version shares its package id, so a package is never left without a
 * version by this endpoint.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.NodePackageVersionService;
import com.alibaba.muse.common.helper.NodePackageVersionHelper;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef;
import com.alibaba.muse.common.vo.NodePackageVersionVO;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.mybatisflex.core.paginate.Page;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/nodePackageVersion")
public class NodePackageVersionController {

    /**
     * This helper is used only for the VO/DO mapping in paging.
     */
    NodePackageVersionHelper helper = NodePackageVersionHelper.INSTANCE;

    @Autowired
    NodePackageVersionService nodePackageVersionService;

    @Autowired
    private NodePackageVersionRepository nodePackageVersionRepository;

    @GetMapping("getInfo/{id}")
    public NodePackageVersionVO getInfo(@PathVariable Long id) {
        // The detail view is assembled by the service, not by a helper conversion in this
        // controller.
        return nodePackageVersionService.getInfo(id);
    }


    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        // 删除前需要判断当前需要删除的版本是否为最后一个版本
        NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getById(id);
        // A missing id raises a RuntimeException, which stops the request before the count query
        // runs.
        if (nodePackageVersionDO == null) {
            throw new RuntimeException("节点包版本不存在, 无法删除");
        }
        // 根据节点包身份查出的记录大于1才可以删除
        List<NodePackageVersionDO> nodePackageVersionDOS = nodePackageVersionRepository.list(NodePackageVersionTableDef.NODE_PACKAGE_VERSION.PACKAGE_ID.eq(nodePackageVersionDO.getPackageId()));
        // The count includes the version being deleted. For example, if package 3 has versions 8
        // and 9, deleting 8 sees two rows and proceeds; deleting 9 afterwards sees one row and
        // throws.
        if (nodePackageVersionDOS.size() == 1) {
            throw new RuntimeException("节点包版本只有一个, 请直接删除整个节点包");
        }
        // The delete runs through the service only after both checks pass.
        return nodePackageVersionService.removeById(id);
    }

    @GetMapping("page")
    public Page<NodePackageVersionVO> page(Page<NodePackageVersionVO> page)
    {
        // The page is mapped to a DO page for the query, and the results are mapped back to VOs.
        return nodePackageVersionRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }

}
