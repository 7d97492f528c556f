/*
 * Sets up the generated OpenAPI document with a fixed title, version and description, and takes
 * each operation id from the Java name of its controller method.
 */
package com.alibaba.muse.config;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;

import org.springdoc.core.customizers.OperationCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Swagger/OpenAPI 配置类
 * 配置API文档的基本信息和operationId生成规则
 */
@Configuration
public class SwaggerConfig {

    /**
     * 配置 OpenAPI 基本信息
     */
    @Bean
    public OpenAPI customOpenAPI() {
        return new OpenAPI()
                .info(new Info()
                        .title("Muse Desktop API")
                        .version("1.0.0")
                        .description("Local java service api for museApp."));
    }

    /**
     * 自定义 operationId 生成规则
     * 使用方法名作为 operationId
     */
    @Bean
    public OperationCustomizer customizeOperationId() {
        // Handler methods with the same Java name, such as overloads or same-named methods in
        // different controllers, receive the same operationId, since nothing else goes into it.
        return (operation, handlerMethod) -> {
            // 使用方法名作为 operationId
            String methodName = handlerMethod.getMethod().getName();
            operation.setOperationId(methodName);
            return operation;
        };
    }
}
