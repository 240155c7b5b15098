/*
 * Runtime type annotation that picks one of the two ScopeType constants for a class, falling back
 * to CONTROLLER whenever the element is left out.
 */
package com.landicorp.android.actsoul.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 标注在类上，指定状态匹配的范围, 默认CONTROLLER
 * </p>
 *
 * @see ViewRes
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface Scope {

  /**
   * CONTROLLER: 限定在当前Controller范围内， 这是默认情况
   *
   * APPLICATION: 范围扩大到全局
   */
  public enum ScopeType {
    /**
     * Exactly two constants exist, so any switch over this enum has only these cases.
     */
    CONTROLLER, APPLICATION;
  }

  public ScopeType value() default ScopeType.CONTROLLER;


}
