/*
 * Reads two template endpoints and checks spot values. The first is the image page's default
 * request together with its choice lists, where sampler choices are keyed by base model version.
 * The second is the ControlNet template.
 */
package com.alibaba.muse.library;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * The image page's default request with its choice lists, and the ControlNet template file.
 */
class TemplateTest extends MuseTestBase {

    @Test
    void predictDefaultTemplateIsAProfessionalTxt2ImgRequestWithSamplersPerBaseVersion() throws Exception {
        // The answer nests the default request, flat candidate lists and per-key dictionaries of
        // candidates.
        JSONObject template = call(get("/api/v1/template/predict/defaultTemplate"));

        JSONObject request = template.getJSONObject("defaultRequest");
        assertEquals("PROFESSIONAL", request.getString("predictMode"));
        assertEquals("TXT_2_IMG", request.getString("predictType"));
        assertEquals("Euler a", request.getJSONObject("basicDiffusionArgs").getString("sampler"));
        JSONObject candidates = template.getJSONObject("selectiveFieldsCandidates");
        assertEquals("face_yolov8n.pt", candidates.getJSONArray("adModel").getJSONObject(0).getString("value"));
        assertEquals("R-ESRGAN 4x+", candidates.getJSONArray("hiresFixModel").getJSONObject(0).getString("label"));
        JSONObject samplers = template.getJSONObject("dictSelectiveFieldsCandidates").getJSONObject("sampler");
        // SD_XL offers 27 samplers, while FLUX_1 offers only Euler, so sampler choices depend on
        // the base version.
        assertEquals(27, samplers.getJSONArray("SD_XL").size());
        assertEquals(List.of("Euler"), samplers.getJSONArray("FLUX_1").stream()
                .map(s -> ((JSONObject) s).getString("value")).toList());
    }

    @Test
    void controlNetTemplateIsReadFromTheClasspath() throws Exception {
        JSONObject template = call(get("/api/v1/template/predict/queryControlNetTemplateV2"));

        // Weight and preprocessor bounds come from the template file, so changing that file
        // changes these values.
        assertEquals(1.0, template.getDoubleValue("controlWeight"));
        JSONObject canny = template.getJSONObject("controlNets").getJSONArray("SD_1_5").getJSONObject(0);
        assertEquals("canny", canny.getString("defaultPreprocessor"));
        assertEquals(255.0, canny.getJSONArray("preprocessors").getJSONObject(0).getJSONArray("preprocessorArgs")
                .getJSONObject(0).getDoubleValue("maxValue"));
    }
}
