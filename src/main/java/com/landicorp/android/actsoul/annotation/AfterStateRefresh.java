package com.landicorp.android.actsoul.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>标注在方法上，状态更新，view刷新完成后，调用该方法</p>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface AfterStateRefresh {
    /**
     * <p>视图id列表</p>
     */
    int[] idIn() default {};

    /**
     * <p>状态属性名称列表</p>
     */
    String[] value() default {};
}
