/*
 * Runtime field annotation carrying a state name plus optional filter names and matching view ids;
 * every element has a default, so a bare @State is valid.
 */
package com.landicorp.android.actsoul.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface State {

    /**
     * 过滤条件的名称
     */
    String[] when() default {};


    /**
     * 过滤条件对应的视图id
     */
    int[] whenIdIn() default {};

    /**
     * <p>Value 代表状态属性名称</p>
     */
    String value() default "";

}
