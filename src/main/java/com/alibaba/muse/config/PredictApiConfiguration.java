/*
 * Supplies Feign parts for calling a JSON HTTP API: a builder whose contract reads Spring MVC
 * mapping annotations on client interfaces, and an encoder and decoder that both go through the
 * one ObjectMapper bean qualified as feignObjectMapper. That mapper turns camelCase Java
 * properties into snake_case JSON keys and back, drops null fields from what it writes, and
 * tolerates extra fields in what it reads. The class has no @Configuration annotation, so its
 * @Bean methods apply only when the class is registered with a Spring context some other way.
 */
package com.alibaba.muse.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import feign.Feign;
import feign.codec.Decoder;
import feign.codec.Encoder;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.context.annotation.Bean;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public class PredictApiConfiguration {

    @Bean
    public Feign.Builder feignBuilder() {
        // 使用 SpringMvcContract 以支持 Spring MVC 注解
        return Feign.builder()
                .contract(new SpringMvcContract());
    }

    @Bean("feignObjectMapper")
    public ObjectMapper feignObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // 忽略 null 字段，使用 snake_case 命名
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // For example, a property taskId is written and read as task_id.
        objectMapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
        // Otherwise a response field without a matching Java property would make decoding throw.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    @Bean
    public Encoder feignEncoder(@Qualifier("feignObjectMapper") ObjectMapper objectMapper) {
        HttpMessageConverter<?> jacksonConverter = new MappingJackson2HttpMessageConverter(objectMapper);
        // The lambda builds a new HttpMessageConverters around the same converter each time the
        // factory is asked.
        ObjectFactory<HttpMessageConverters> objectFactory =
                () -> new HttpMessageConverters(jacksonConverter);
        return new SpringEncoder(objectFactory);
    }

    @Bean
    public Decoder feignDecoder(@Qualifier("feignObjectMapper") ObjectMapper objectMapper) {
        HttpMessageConverter<?> jacksonConverter = new MappingJackson2HttpMessageConverter(objectMapper);
        ObjectFactory<HttpMessageConverters> objectFactory =
                () -> new HttpMessageConverters(jacksonConverter);
        return new SpringDecoder(objectFactory);
    }
}
