package com.alibaba.muse.infra.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mybatisflex.core.handler.BaseJsonTypeHandler;

/**
 * JSON text column mapped to the field's class with Jackson, in the Java property names. MyBatis-Flex
 * passes only the raw class, so a type argument such as the data of StandardResponse comes back as
 * maps and lists.
 */
public class MuseJacksonTypeHandler extends BaseJsonTypeHandler<Object> {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Class<?> propertyType;

    public MuseJacksonTypeHandler(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    protected Object parseJson(String json) {
        try {
            return MAPPER.readValue(json, propertyType);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}
