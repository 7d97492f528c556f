/*
 * Exposes plain REST endpoints for prediction records under /api/v1/predictRecord: create, update,
 * delete, list all, fetch by id and page. Each endpoint makes one call to PredictRecordRepository,
 * and PredictRecordHelper converts between PredictRecordVO and PredictRecordDO. No service layer
 * or validation sits between the request and the repository.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.common.helper.PredictRecordHelper;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.vo.PredictRecordVO;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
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
@RequestMapping("/api/v1/predictRecord")
public class PredictRecordController {
    /**
     * This one helper instance does all record conversions here.
     */
    PredictRecordHelper helper = PredictRecordHelper.INSTANCE;

    @Autowired
    private PredictRecordRepository predictRecordRepository;

    @PostMapping("create")
    public boolean create(@RequestBody PredictRecordVO predictRecordVO)
    {
        // The converted DO is saved directly, and the save result is returned.
        return predictRecordRepository.save(helper.toDO(predictRecordVO));
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id)
    {
        // Removes by id with no existence or dependency check.
        return predictRecordRepository.removeById(id);
    }

    @PutMapping("update")
    public boolean update(@RequestBody PredictRecordVO predictRecordVO)
    {
        // updateById matches on the id carried in the converted DO.
        return predictRecordRepository.updateById(helper.toDO(predictRecordVO));
    }

    @GetMapping("list")
    public List<PredictRecordVO> list()
    {
        // Returns all records unfiltered, converted in one call.
        return helper.toVO(predictRecordRepository.list());
    }

    @GetMapping("getInfo/{id}")
    public PredictRecordVO getInfo(@PathVariable Long id)
    {
        // The repository row is converted directly; unknown ids are not checked here.
        return helper.toVO(predictRecordRepository.getById(id));
    }

    @GetMapping("page")
    public Page<PredictRecordVO> page(Page<PredictRecordVO> page) {
        // The page request is mapped to a DO page for the query, and each result record is
        // converted back to a VO.
        return predictRecordRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }

}
