/*
 * Exposes plain REST endpoints for prediction history under /api/v1/predictHistory: create,
 * update, delete, list all, fetch by id and page. Each endpoint is a single
 * PredictHistoryRepository call, with PredictHistoryHelper converting between PredictHistoryVO and
 * PredictHistoryDO on the way in and out. There is no service layer, and no endpoint validates its
 * input.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.common.helper.PredictHistoryHelper;
import com.alibaba.muse.common.persistence.entity.PredictHistoryDO;
import com.alibaba.muse.common.vo.PredictHistoryVO;
import com.alibaba.muse.infra.repository.PredictHistoryRepository;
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
@RequestMapping("/api/v1/predictHistory")
public class PredictHistoryController {
    /**
     * The shared helper instance does every VO/DO conversion in this controller.
     */
    PredictHistoryHelper helper = PredictHistoryHelper.INSTANCE;

    @Autowired
    private PredictHistoryRepository predictHistoryRepository;

    @PostMapping("create")
    public boolean create(@RequestBody PredictHistoryVO predictHistoryVO)
    {
        // The VO is converted and inserted as-is, and the repository's boolean is returned.
        return predictHistoryRepository.save(helper.toDO(predictHistoryVO));
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id)
    {
        // Deletes by id without checking that the row exists; the boolean reflects the repository
        // outcome.
        return predictHistoryRepository.removeById(id);
    }

    @PutMapping("update")
    public boolean update(@RequestBody PredictHistoryVO predictHistoryVO)
    {
        // The converted DO must hold the id of the row to overwrite.
        return predictHistoryRepository.updateById(helper.toDO(predictHistoryVO));
    }

    @GetMapping("list")
    public List<PredictHistoryVO> list()
    {
        // Loads every history row with no filter or limit and converts the whole list.
        return helper.toVO(predictHistoryRepository.list());
    }

    @GetMapping("getInfo/{id}")
    public PredictHistoryVO getInfo(@PathVariable Long id)
    {
        // Converts whatever getById returns; an unknown id's result depends on the helper.
        return helper.toVO(predictHistoryRepository.getById(id));
    }

    @GetMapping("page")
    public Page<PredictHistoryVO> page(Page<PredictHistoryVO> page) {
        // Page parameters are bound from the request, mapped to a DO page for the query, and the
        // records are mapped back to VOs.
        return predictHistoryRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }

}
