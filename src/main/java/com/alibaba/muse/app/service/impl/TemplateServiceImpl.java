/*
 * Supplies the front end's generation form with a default request and option lists, plus a
 * ControlNet template read from a bundled JSON resource. getDefaultFrontEndTemplate builds a
 * professional-mode text-to-image request with empty argument objects. It adds flat candidate
 * lists keyed by field name and a sampler map keyed by Stable Diffusion version name. Every option
 * list is built from a ConfigUtil string list.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.TemplateService;
import com.alibaba.muse.common.enums.PredictMode;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.vo.model.FrontEndRenderArgs;
import com.alibaba.muse.common.vo.predict.record.BasicDiffusionArgs;
import com.alibaba.muse.common.vo.predict.record.ModelArgs;
import com.alibaba.muse.common.vo.predict.record.PredictType;
import com.alibaba.muse.common.vo.predict.record.PromptArgs;
import com.alibaba.muse.common.vo.predict.record.SubmitPredictTaskRequest;
import com.alibaba.muse.common.vo.template.ControlNetTemplateV2VO;
import com.alibaba.muse.common.vo.template.PredictDefaultTemplateVO;
import com.alibaba.muse.infra.util.ConfigUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 模板服务
 */
@Service
public class TemplateServiceImpl implements TemplateService {

    /**
     * Classpath-relative path resolved through the class loader, which is why it has no leading
     * slash.
     */
    final static String CONTROLNET_TEMPLATE_PATH = "config/controlnet_template_v2.json";

    /**
     * A single mapper is shared by all calls; ObjectMapper is safe to reuse for reads once
     * configured.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public PredictDefaultTemplateVO getDefaultFrontEndTemplate() {
        // 默认请求：专业版文生图
        SubmitPredictTaskRequest defaultRequest = SubmitPredictTaskRequest.builder()
                .predictMode(PredictMode.PROFESSIONAL)
                .predictType(PredictType.TXT_2_IMG)
                .promptArgs(new PromptArgs())
                .basicDiffusionArgs(new BasicDiffusionArgs())
                .modelArgs(new ModelArgs())
                .controlNetFullArgs(new ArrayList<>())
                .build();

        Map<String, List<FrontEndRenderArgs>> candidates = new HashMap<>();
        // The flat sampler list is the default one, the same list used for SD_1_5 and SD_XL below.
        candidates.put("sampler", toRenderArgs(ConfigUtil.SAMPLER_METHODS));
        candidates.put("adModel", toRenderArgs(ConfigUtil.ADETAILER_MODEL_LIST));
        candidates.put("hiresFixModel", toRenderArgs(ConfigUtil.HIRES_FIX_MODELS));

        // 采样器按基模版本区分
        Map<String, List<FrontEndRenderArgs>> samplers = new HashMap<>();
        // SD_1_5 and SD_XL share the default samplers, while SD_3 and FLUX_1 get their own lists.
        // Any version not put here has no sampler entry.
        samplers.put(StableDiffusionVersion.SD_1_5.name(), toRenderArgs(ConfigUtil.SAMPLER_METHODS));
        samplers.put(StableDiffusionVersion.SD_XL.name(), toRenderArgs(ConfigUtil.SAMPLER_METHODS));
        samplers.put(StableDiffusionVersion.SD_3.name(), toRenderArgs(ConfigUtil.SD3_SAMPLER_METHODS));
        samplers.put(StableDiffusionVersion.FLUX_1.name(), toRenderArgs(ConfigUtil.FLUX_SAMPLER_METHODS));
        Map<String, Map<String, List<FrontEndRenderArgs>>> dictCandidates = new HashMap<>();
        dictCandidates.put("sampler", samplers);

        PredictDefaultTemplateVO template = new PredictDefaultTemplateVO();
        template.setDefaultRequest(defaultRequest);
        template.setSelectiveFieldsCandidates(candidates);
        template.setDictSelectiveFieldsCandidates(dictCandidates);
        return template;
    }

    @Override
    public ControlNetTemplateV2VO getControlNetTemplateV2() throws IOException {
        // getResourceAsStream returns null when the resource is absent, so the read then fails
        // instead of yielding an empty template. try-with-resources closes the stream on both
        // success and failure.
        try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(CONTROLNET_TEMPLATE_PATH)) {
            return objectMapper.readValue(in, ControlNetTemplateV2VO.class);
        }
    }

    private List<FrontEndRenderArgs> toRenderArgs(List<String> values) {
        // Passes the same string for both constructor arguments of each FrontEndRenderArgs. The
        // result is unmodifiable, and an empty config list yields an empty list.
        return values.stream().map(v -> new FrontEndRenderArgs(v, v)).toList();
    }
}
