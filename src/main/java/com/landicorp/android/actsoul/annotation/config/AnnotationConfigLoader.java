/*
 * Configures the per-class StateFiller and annotation handler chain for one target object by
 * walking its class hierarchy. load fetches both from class-keyed caches and calls startConfig on
 * them. It then feeds each binding-annotated class's type, declared fields and declared methods to
 * them, base class first, and ends with endConfig. A null StateFiller is skipped at every step,
 * while the handler chain is always called. getStateFiller returns whatever the most recent load
 * stored.
 */
package com.landicorp.android.actsoul.annotation.config;

import com.landicorp.android.actsoul.annotation.Binding;
import com.landicorp.android.actsoul.annotation.StateBinding;
import com.landicorp.android.actsoul.annotation.ViewBinding;
import com.landicorp.android.actsoul.annotation.handler.AnnotationHandler;
import com.landicorp.android.actsoul.annotation.handler.AnnotationHandlerCache;
import com.landicorp.android.actsoul.statefiller.FillerCache;
import com.landicorp.android.actsoul.statefiller.StateFiller;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按类上的注解加载StateFiller和注解处理器的配置
 * 
 */
public class AnnotationConfigLoader {

  /**
   * Both fields are overwritten on each load and hold cached objects shared by every instance of
   * the same class.
   */
  private AnnotationHandler annotationHandler;
  private StateFiller stateFiller;

  /**
   * 配置注解相关处理
   */
  public void load(Object target) {
    // A null target fails here with a NullPointerException before any config starts.
    stateFiller = FillerCache.all(target.getClass());
    annotationHandler = AnnotationHandlerCache.all(target.getClass());
    if (stateFiller != null)
      stateFiller.startConfig();
    annotationHandler.startConfig();
    List<Class<?>> typeList = new ArrayList<Class<?>>();
    // Unannotated ancestors are skipped, but the walk continues through them up to Object, so
    // annotated grandparents are still collected.
    for (Class<?> clazz = target.getClass(); clazz != null;) {
      if (isSupportFiller(clazz))
        typeList.add(clazz);
      clazz = clazz.getSuperclass();
    }
    // 基类先配置，子类后配置
    if (typeList.size() > 1) {
      // For C extends B extends A, all annotated, the walk yields [C, B, A]; reversing makes A
      // configure first, so subclass settings are applied last.
      Collections.reverse(typeList);
    }
    for (Class<?> clazz : typeList) {
      // Every class in typeList already passed isSupportFiller, so this reduces to a null check on
      // stateFiller.
      boolean typeFlag = isSupportFiller(clazz) && stateFiller != null;
      if (typeFlag)
        stateFiller.configFromType(target, clazz);
      annotationHandler.configFromType(target, clazz);
      for (Field f : clazz.getDeclaredFields()) {
        // Without this, handlers that read or set private fields by reflection would throw
        // IllegalAccessException.
        f.setAccessible(true); // 允许访问私有字段
        if (typeFlag)
          stateFiller.configFromField(target, f);
        annotationHandler.configFromField(target, f);
      }
       // Only methods declared by this class are seen; inherited ones are covered when their own
       // annotated class is visited.
       for (Method m : clazz.getDeclaredMethods()) {
         if (typeFlag)
         stateFiller.configFromMethod(target, m);
         annotationHandler.configFromMethod(target, m);
       }
    }
    if (stateFiller != null)
      stateFiller.endConfig();
    annotationHandler.endConfig();
  }

  public StateFiller getStateFiller() {
    return stateFiller;
  }

  private boolean isSupportFiller(Class<?> clazz) {
    return clazz.getAnnotation(Binding.class) != null
            || clazz.getAnnotation(StateBinding.class) != null
            || clazz.getAnnotation(ViewBinding.class) != null;
  }
}
