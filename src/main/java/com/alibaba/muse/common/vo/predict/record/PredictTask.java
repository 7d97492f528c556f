/*
 * Carries one prediction task's operator, target record, raw request and model settings; Lombok
 * @Data generates its accessors, equals and hashCode.
 */
package com.alibaba.muse.common.vo.predict.record;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.common.enums.PredictMode;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import lombok.Data;

@Data
public class PredictTask {

 
    private String operatorEmpId;
    private String operatorName;
    private Long predictRecordId;
    /**
     * Request body is kept as untyped JSON, so fields are read by key.
     */
    private JSONObject predictRequest;
    private Integer historyNum;
    private PredictType predictType;
    private PredictMode predictMode;
    private StableDiffusionVersion basicModelVersion;

    /**
     * 是否open-api透出
     */
    private Boolean openapi = false;

}
