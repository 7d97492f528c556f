/*
 * Exposes prediction task endpoints under /api/v1, with every route prefixed predictTask/. Pause,
 * resume and stop change a task's run state through PredictTaskService. Create, update, delete,
 * list, detail and paging go straight to PredictTaskRepository, with PredictTaskHelper converting
 * between PredictTaskVO and PredictTaskDO. The detail endpoint is mapped to two paths.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.PredictTaskService;
import com.alibaba.muse.common.helper.PredictTaskHelper;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.vo.PredictTaskVO;
import com.alibaba.muse.infra.repository.PredictTaskRepository;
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
@RequestMapping("/api/v1")
public class PredictTaskController {
    @Autowired
    PredictTaskService predictTaskService;
    /**
     * The shared helper handles VO/DO conversion for the repository-backed endpoints only; the
     * lifecycle calls pass just the id.
     */
    PredictTaskHelper helper = PredictTaskHelper.INSTANCE;
    @Autowired
    private PredictTaskRepository predictTaskRepository;

    @GetMapping("predictTask/pause/{id}")
    public boolean pause(@PathVariable Long id)
    {
        // Pausing is a GET that passes the id to the service, and the service's boolean is
        // returned.
        return predictTaskService.pause(id);
    }

    @GetMapping("predictTask/resume/{id}")
    public boolean resume(@PathVariable Long id)
    {
        // Resuming is delegated to the service in the same way as pause.
        return predictTaskService.resume(id);
    }

    @GetMapping("predictTask/stop/{id}")
    public boolean stop(@PathVariable Long id)
    {
        // Stopping is delegated to the service and, like pause and resume, uses GET even though it
        // changes state.
        return predictTaskService.stop(id);
    }

    @PostMapping("predictTask/create")
    public boolean create(@RequestBody PredictTaskVO predictTaskVO)
    {
        // Creating a task only saves the converted row; it does not go through the service used by
        // the lifecycle endpoints.
        return predictTaskRepository.save(helper.toDO(predictTaskVO));
    }

    @DeleteMapping("predictTask/remove/{id}")
    public boolean remove(@PathVariable Long id)
    {
        // Deletes by id through the repository directly, bypassing the service.
        return predictTaskRepository.removeById(id);
    }

    @PutMapping("predictTask/update")
    public boolean update(@RequestBody PredictTaskVO predictTaskVO)
    {
        // Overwrites the row whose id is carried in the converted DO.
        return predictTaskRepository.updateById(helper.toDO(predictTaskVO));
    }

    @GetMapping("predictTask/list")
    public List<PredictTaskVO> list()
    {
        // Returns every task row, unfiltered, as VOs.
        return helper.toVO(predictTaskRepository.list());
    }

    /**
     * Both the predictTask/ path and the canvas/predictTask/ path reach this same handler and
     * return the same VO.
     */
    @GetMapping(path={"predictTask/getInfo/{id}", "canvas/predictTask/getInfo/{id}"})
    public PredictTaskVO getInfo(@PathVariable Long id)
    {
        return helper.toVO(predictTaskRepository.getById(id));
    }

    @GetMapping("predictTask/page")
    public Page<PredictTaskVO> page(Page<PredictTaskVO> page) {
        // Page parameters are bound from the request, mapped to a DO page for the query, and the
        // records are mapped back to VOs.
        return predictTaskRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }

}
