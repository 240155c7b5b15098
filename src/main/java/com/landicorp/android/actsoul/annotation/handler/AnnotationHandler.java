/*
 * Contract for a linked chain of annotation processors. Configuration calls for types, fields and
 * methods run between startConfig and endConfig, and handle later dispatches an event id with its
 * parameters.
 */
package com.landicorp.android.actsoul.annotation.handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 注解处理器，处理对象类型、字段、方法上的注解，可串联成处理链
 *
 */
public interface AnnotationHandler {

    /**
     * 表示配置即将开始
     */
    void startConfig();

    /**
     * 表示配置即将结束
     */
    void endConfig();

    /**
     * 根据Field进行配置
     */
    void configFromField(Object target, Field field);

    /**
     * 根据Method进行配置
     */
    void configFromMethod(Object target, Method method);

    /**
     * 根据类型进行配置
     */
    void configFromType(Object target, Class<?> clazz);

    /**
     * 处理事件，参数为事件id和参数数组
     */
    void handle(int valueId, final Object[] params);

    /**
     * In BaseAnnotationHandler this appends to the end of the chain rather than replacing the next
     * link.
     */
    void setNextHandler(AnnotationHandler annotationHandler);

}
