/*
 * Runtime type annotation giving a class a required name and an allowRecreate flag that is false
 * unless set, both readable through reflection.
 */
package com.landicorp.android.actsoul.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface ControllerName {
    /**
     * Controller的名称
     */
    String value();

    /**
     * 是否允许重复实例化，默认false
     */
    boolean allowRecreate() default false;
}
