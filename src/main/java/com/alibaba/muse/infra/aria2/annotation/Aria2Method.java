/*
 * Tags methods with a string name that stays readable through reflection at runtime, since
 * retention is RUNTIME.
 */
package com.alibaba.muse.infra.aria2.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Aria2Method {
    String value();
}
