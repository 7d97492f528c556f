/*
 * Serves the default front-end templates as read-only GET endpoints. The model template comes from
 * ModelService, and the predict and ControlNet V2 templates come from TemplateService.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.ModelService;
import com.alibaba.muse.app.service.TemplateService;
import com.alibaba.muse.common.vo.model.ModelDefaultTemplateVO;
import com.alibaba.muse.common.vo.template.ControlNetTemplateV2VO;
import com.alibaba.muse.common.vo.template.PredictDefaultTemplateVO;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/template")
public class TemplateController {

    @Autowired
    ModelService modelService;

    @Autowired
    TemplateService templateService;

    @GetMapping("model/defaultTemplate")
    public ModelDefaultTemplateVO queryModelDefaultTemplate() {
        return modelService.getModelDefaultFrontEndTemplate();
    }
    @GetMapping("predict/defaultTemplate")
    public PredictDefaultTemplateVO queryPredictDefaultTemplate() {
        return templateService.getDefaultFrontEndTemplate();
    }

    @GetMapping("predict/queryControlNetTemplateV2")
    public ControlNetTemplateV2VO queryControlNetTemplateV2() throws IOException {
        return templateService.getControlNetTemplateV2();
    }

}
