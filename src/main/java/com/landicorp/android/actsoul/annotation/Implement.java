/*
 * Runtime type annotation listing classes; its doc links it to the field annotation Interface, and
 * reflection reads it from the annotated type.
 */
package com.landicorp.android.actsoul.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 标注在类上，声明接口实现
 * </p>
 *
 * @see Interface
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface Implement {
  /**
   * Defaults to an empty array, so a bare annotation names no classes.
   */
  public Class<?>[] value() default {};
}
