/*
 * Runtime method annotation carrying a required array of int ids, which reflection can read from
 * each marked method.
 */
package com.landicorp.android.actsoul.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @see ViewRes
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface ClickListener {
  /**
   * Has no default, so every use must give the ids, even if only as an empty array.
   */
  int[] value();
}
