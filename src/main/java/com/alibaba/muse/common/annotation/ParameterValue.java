/*
 * Runtime-visible field annotation carrying a required dataId plus groupId and unit, which default
 * to "DEFAULT_GROUP" and "sh".
 */
package com.alibaba.muse.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ParameterValue {
    String dataId();
    String groupId() default "DEFAULT_GROUP";
    String unit() default "sh";
}
