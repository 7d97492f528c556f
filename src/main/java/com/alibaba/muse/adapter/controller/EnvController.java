/*
 * CRUD and paging endpoints under /api/v1/env for EnvVO records. Each handler converts between VO
 * and stored entity with the EnvHelper singleton and calls EnvRepository directly. No service
 * layer sits in between.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.common.helper.EnvHelper;
import com.alibaba.muse.common.vo.EnvVO;
import com.alibaba.muse.infra.repository.EnvRepository;
import com.mybatisflex.core.paginate.Page;

import java.util.List;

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
@RequestMapping("/api/v1/env")
public class EnvController {

    EnvHelper helper = EnvHelper.INSTANCE;

    @Autowired
    private EnvRepository envRepository;

    @PostMapping("create")
    public boolean create(@RequestBody EnvVO envVO) {
        // create and update return only the repository's success flag, not the saved record, so a
        // caller creating a record gets no id back.
        return envRepository.save(helper.toDO(envVO));
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        return envRepository.removeById(id);
    }

    @PutMapping("update")
    public boolean update(@RequestBody EnvVO envVO) {
        return envRepository.updateById(helper.toDO(envVO));
    }

    @GetMapping("list")
    public List<EnvVO> list() {
        return helper.toVO(envRepository.list());
    }

    /**
     * Passes the repository result straight to the helper, so a lookup by an unknown id depends on
     * how toVO handles that result.
     */
    @GetMapping("getInfo/{id}")
    public EnvVO getInfo(@PathVariable Long id) {
        return helper.toVO(envRepository.getById(id));
    }

    @GetMapping("page")
    public Page<EnvVO> page(Page<EnvVO> page) {
        // Paging is bound from query parameters. The page is mapped to entities for the query and
        // the returned page is mapped back to VOs.
        return envRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }
}
