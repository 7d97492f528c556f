/*
 * Injects configuration into Spring beans before their init callbacks run. For each bean whose
 * class carries @EnableParameters, it visits every @ParameterValue field and resolves ${...}
 * placeholders in the annotation's dataId, groupId and unit. It then hands these, with the field
 * and bean, to the ParameterService supplied by the subclass, which decides where values come from
 * and how they are written.
 */
package com.alibaba.muse.infra.servlet;

import com.alibaba.muse.common.annotation.EnableParameters;
import com.alibaba.muse.common.annotation.ParameterValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.env.Environment;

public abstract class ParametersHandler implements BeanPostProcessor {

    private static final Logger log = LoggerFactory.getLogger(ParametersHandler.class);

    private final Environment environment;

    private final ParameterService parameterService;

    public ParametersHandler(Environment environment, ParameterService parameterService) {
        this.environment = environment;
        this.parameterService = parameterService;
    }

    /**
     * Walks from the class up through each superclass, so inherited private fields are included.
     * The subclass's own fields come first, and a field hiding a superclass field of the same name
     * appears twice.
     */
    private Field[] getAllDeclaredFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();

        while (clazz != null) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }

        return fields.toArray(Field[]::new);
    }

    @Override
    public Object postProcessBeforeInitialization(Object targetBean, String beanName) throws BeansException {
        if (!targetBean.getClass().isAnnotationPresent(EnableParameters.class)) {
            return targetBean;
        }

        Field[] parameterFields = getAllDeclaredFields(targetBean.getClass());
        for (Field field : parameterFields) {
            if (field.isAnnotationPresent(ParameterValue.class)) {
                ParameterValue annotation = field.getAnnotation(ParameterValue.class);
                String dataId = resolveValue(annotation.dataId());
                String groupId = resolveValue(annotation.groupId());
                String unit = resolveValue(annotation.unit());
                parameterService.handle(dataId, groupId, unit, field, targetBean);
            }
        }

        return targetBean;
    }

    @Override
    public Object postProcessAfterInitialization(Object targetBean, String beanName) throws BeansException {
        return targetBean;
    }

    /**
     * A value is resolved only if it both starts with "${" and ends with "}", so "a-${x}" stays
     * literal. Environment.resolvePlaceholders passes through unchanged any placeholder it cannot
     * resolve and has no default for.
     */
    private String resolveValue(String value) {
        if (value.startsWith("${") && value.endsWith("}")) {
            return environment.resolvePlaceholders(value);
        }
        return value;
    }

    @FunctionalInterface
    public interface ParameterService {
        void handle(String dataId, String groupId, String unit, Field field, Object bean);
    }

}
