package com.landicorp.android.actsoul.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标明一个View字段与状态的绑定
 *
 * @see Scope
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface ViewRes {

    /**
     * <p>当前View对应的资源ID数组</p>
     */
    int[] value();


    /**
     * <p>关联的视图id数组</p>
     */
    int[] views() default {};


    /**
     * 过滤条件的名称
     */
    String[] when() default {};


    /**
     * 过滤条件对应的视图id
     */
    int[] whenIdIn() default {};


    /**
     * 绑定的状态名称
     */
    String[] states() default {};

    /**
     * 绑定的属性名称
     */
    String[] properties() default {};


    /**
     * 状态值为空时是否刷新
     */
    boolean refreshNull() default true;

}
