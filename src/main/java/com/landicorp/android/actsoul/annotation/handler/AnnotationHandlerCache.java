/*
 * Keeps one handler chain per class and view id in a static map whose key joins the class name,
 * "@" and the id.
 */
package com.landicorp.android.actsoul.annotation.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类缓存注解处理器，使用默认的实现类
 *
 */
public class AnnotationHandlerCache {
  public static Map<String, AnnotationHandler> handlerMap = new HashMap<String, AnnotationHandler>();

  /**
   * Uses view id 0. The first call for a class builds InterfaceFiller followed by
   * ClickListenerFiller and stores it, so later calls for that class get the same chain instance.
   */
  public static AnnotationHandler all(Class<?> clazz) {
    AnnotationHandler handler = get(clazz, 0);
    if (null == handler) {
      handler = new AnnotationHandlerBuilder().appendInterfaceFiller().appendClickListenerFiller()
          .build();
      store(clazz, 0, handler);
    }
    return handler;
  }


  /**
   * 以类名和id为键存入
   */
  public static void store(Class<?> clazz, int viewId, AnnotationHandler handler) {
    // For class a.B and id 0 the key is "a.B@0"; classes with equal names from different class
    // loaders map to the same key.
    handlerMap.put(clazz.getName() + "@" + viewId, handler);
  }

  /**
   * 以类名和id为键取出
   */
  public static AnnotationHandler get(Class<?> clazz, int viewId) {
    return handlerMap.get(clazz.getName() + "@" + viewId);
  }
}
