/*
 * Declares fetching the default prediction front-end template and the ControlNet V2 template, the
 * latter possibly throwing IOException.
 */
package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.template.ControlNetTemplateV2VO;
import com.alibaba.muse.common.vo.template.PredictDefaultTemplateVO;

import java.io.IOException;

public interface TemplateService {
    PredictDefaultTemplateVO getDefaultFrontEndTemplate();

    ControlNetTemplateV2VO getControlNetTemplateV2() throws IOException;
}
