/*
 * Runtime-visible marker annotation with no attributes, applicable only to classes, interfaces and
 * other type declarations.
 */
package com.alibaba.muse.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface EnableParameters {
}
