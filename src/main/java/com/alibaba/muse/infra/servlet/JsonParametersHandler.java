/*
 * Fills @ParameterValue fields from a JSON resource on the classpath by plugging a lookup into
 * ParametersHandler. Each field's dataId is a key in that JSON, and its value is converted to the
 * field's declared type and written into the bean by reflection.
 */
package com.alibaba.muse.infra.servlet;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class JsonParametersHandler extends ParametersHandler {

    private static final Logger log = LoggerFactory.getLogger(JsonParametersHandler.class);

    private static final String configPath = "/config/params.json";

    /**
     * Parsed once when the class loads, so a change to the file takes effect only after a restart.
     */
    private static final JSONObject params = JSON.parseObject(JsonParametersHandler.class.getResource(configPath));

    public JsonParametersHandler(Environment environment) throws IOException {

        super(environment, (String dataId, String groupId, String unit, Field field, Object bean) -> {
            log.info("init config and value is {}:{}:{}, type is {}", dataId, groupId, unit, field.getType().toGenericString());

            try {
                Object o = params.getObject(dataId, field.getType());
                field.setAccessible(true);
                field.set(bean, o);
                field.setAccessible(false);
            } catch (Exception ex) {
                log.error("json params init error. {}", ex.getMessage());
            }
        });
    }

}
