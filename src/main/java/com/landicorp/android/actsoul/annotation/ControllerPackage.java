/*
 * Runtime type annotation holding a required array of package names, readable through reflection
 * on the annotated class.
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
public @interface ControllerPackage {
    /**
     * Controller所在的包名
     */
    String[] value();
}
