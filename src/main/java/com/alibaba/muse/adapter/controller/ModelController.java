/*
 * Model endpoints under /api/v1/model, with one list alias under /api/v1/dolphin. Two read-only
 * lookups turn the static string lists in ConfigUtil into label/value options. Every other handler
 * delegates to ModelService, including remove, which other controllers route to their repository.
 * Listing and detail use the service's version-aware methods, so results carry version data that
 * the plain CRUD controllers do not.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.ModelService;
import com.alibaba.muse.common.helper.ModelHelper;
import com.alibaba.muse.common.vo.ModelVO;
import com.alibaba.muse.common.vo.model.FrontEndRenderArgs;
import com.alibaba.muse.common.vo.model.ModelAddVO;
import com.alibaba.muse.common.vo.model.ModelEditVO;
import com.alibaba.muse.common.vo.model.ModelFilterVO;
import com.alibaba.muse.common.vo.model.ModelSelectVO;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.util.ConfigUtil;
import com.mybatisflex.core.paginate.Page;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class ModelController {

    ModelHelper helper = ModelHelper.INSTANCE;

    @Autowired
    ModelService modelService;

    @Autowired
    private ModelRepository modelRepository;

    @GetMapping("model/listModelType")
    public List<FrontEndRenderArgs> listModelType() {
        // Each configured string becomes both label and value, so an entry "X" yields label "X"
        // and value "X". The order follows the configured list, and duplicates are kept.
        return ConfigUtil.MODEL_TYPE_LIST.stream()
                .map(s -> FrontEndRenderArgs.builder().label(s).value(s).build())
                .collect(Collectors.toList());
    }

    @GetMapping("model/listStableDiffusionVersion")
    public List<FrontEndRenderArgs> listStableDiffusionVersion() {
        // Same mapping as listModelType, applied to the STABLE_DIFFUSION_VERSION_LIST config list.
        return ConfigUtil.STABLE_DIFFUSION_VERSION_LIST.stream()
                .map(s -> FrontEndRenderArgs.builder().label(s).value(s).build())
                .collect(Collectors.toList());
    }

    @PostMapping("model/add")
    public ModelVO add(@RequestBody ModelAddVO modelAddVO) {
        return modelService.add(modelAddVO);
    }

    @PostMapping("model/edit")
    public ModelVO edit(@RequestBody ModelEditVO modelEditVO) {
        return modelService.edit(modelEditVO);
    }

    @GetMapping("model/copy/{id}")
    public ModelVO copy(@PathVariable Long id) {
        return modelService.copy(id);
    }

    @DeleteMapping("model/remove/{id}")
    public boolean remove(@PathVariable Long id) {
        // Returns the service's boolean result, so the caller only learns whether removal
        // succeeded.
        return modelService.removeById(id);
    }

    /**
     * Both paths reach this one handler, so they share the same request filter and paged response
     * format.
     */
    @PostMapping(path = {"model/list", "dolphin/models/canvas"})
    public Page<ModelSelectVO> list(@RequestBody ModelFilterVO modelFilterVO) {
        return modelService.listWithVersion(modelFilterVO);
    }

    @GetMapping("model/getInfo/{id}")
    public ModelVO getInfo(@PathVariable Long id) {
        // Goes through getWithVersion rather than a plain repository lookup, so the detail view
        // includes version data.
        return modelService.getWithVersion(id);
    }
}
