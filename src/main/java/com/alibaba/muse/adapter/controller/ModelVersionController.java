/*
 * Exposes REST endpoints under /api/v1/modelVersion to create, update, delete, list, fetch and
 * page model versions. Request and response bodies are VO types, and the shared ModelVersionHelper
 * converts them to and from ModelVersionDO entities. Most endpoints call ModelVersionRepository
 * directly; deletion and the front-end detail view go through ModelVersionService. Deletion
 * refuses to remove a version when it is the only one stored for its model.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.ModelService;
import com.alibaba.muse.app.service.ModelVersionService;
import com.alibaba.muse.common.helper.ModelVersionHelper;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.entity.table.ModelVersionTableDef;
import com.alibaba.muse.common.vo.ModelVersionVO;
import com.alibaba.muse.common.vo.model.ModelVersionFrontVO;
import com.alibaba.muse.common.vo.model.ModelVersionLocalCreateVO;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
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
@RequestMapping("/api/v1/modelVersion")
public class ModelVersionController {
    /**
     * VO/DO conversion uses the helper's static INSTANCE rather than an injected bean; every
     * endpoint here that converts goes through this one object.
     */
    ModelVersionHelper helper = ModelVersionHelper.INSTANCE;
    @Autowired
    ModelVersionService modelVersionService;
    @Autowired
    ModelService modelService;

    @Autowired
    private ModelVersionRepository modelVersionRepository;

    @PostMapping("create")
    public boolean create(@RequestBody ModelVersionLocalCreateVO modelVersionVO)
    {
        // The local-create VO is converted straight to a DO and saved, and the repository's
        // boolean result is returned as the response body.
        return modelVersionRepository.save(helper.toDO(modelVersionVO));
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id)
    {
        // 删除前需要判断当前需要删除的模型版本是否为最后一个模型版本
        ModelVersionDO modelVersionDO = modelVersionRepository.getById(id);
        // An unknown id fails with a RuntimeException instead of returning false, so the caller
        // gets an error response rather than a quiet no-op.
        if (modelVersionDO == null) {
            throw new RuntimeException("模型版本不存在, 无法删除");
        }
        // 根据模型身份查出的记录大于1才可以删除
        List<ModelVersionDO> modelVersionDOS = modelVersionRepository.list(ModelVersionTableDef.MODEL_VERSION.MODEL_ID.eq(modelVersionDO.getModelId()));
        // The list includes the version being deleted, so a size of 1 means it is the last one.
        // For example, if model 7 has versions 10 and 11, removing 10 finds two rows and goes
        // ahead; after that, removing 11 finds one row and throws.
        if (modelVersionDOS.size() == 1) {
            throw new RuntimeException("模型版本只有一个, 请直接删除整个模型");
        }
        // The row itself is deleted through the service, not the repository used for the checks
        // above.
        return modelVersionService.removeById(id);
    }

    @PutMapping("update")
    public boolean update(@RequestBody ModelVersionVO modelVersionVO)
    {
        // The whole VO is converted and written by id, so the DO must carry the id of an existing
        // row.
        return modelVersionRepository.updateById(helper.toDO(modelVersionVO));
    }

    @GetMapping("list")
    public List<ModelVersionVO> list()
    {
        // Returns every row with no filter, converted as a list in one helper call.
        return helper.toVO(modelVersionRepository.list());
    }

    @GetMapping("getInfo/{id}")
    public ModelVersionVO getInfo(@PathVariable Long id)
    {
        // The getById result goes straight to toVO; what an unknown id returns depends on the
        // helper.
        return helper.toVO(modelVersionRepository.getById(id));
    }

    @GetMapping("getFrontInfo/{id}")
    public ModelVersionFrontVO getFrontInfo(@PathVariable Long id)
    {
        return modelVersionService.getFrontInfo(id);
    }

    @GetMapping("page")
    public Page<ModelVersionVO> page(Page<ModelVersionVO> page) {
        // Spring binds the page settings from request parameters. The page is mapped to a DO page
        // so the repository can run the paged query, and the returned records are mapped back to
        // VOs.
        return modelVersionRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }
}
