/*
 * Base for chain links. Each public call runs this handler's own hook first, then passes the same
 * arguments to the next handler, so every link sees every call in chain order. Subclasses override
 * the protected doConfig and handleBySelf hooks, which do nothing by default. The config and
 * handle methods are final so forwarding cannot be skipped. startConfig and endConfig are not
 * final, so an override must call super to keep the chain going.
 */
package com.landicorp.android.actsoul.annotation.handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseAnnotationHandler implements AnnotationHandler {

  /**
   * Holds only the immediate successor; further links hang off it.
   */
  private AnnotationHandler nextHandler;

  @Override
  public void startConfig() {
    if (nextHandler != null)
      nextHandler.startConfig();
  }

  @Override
  public void endConfig() {
    if (nextHandler != null)
      nextHandler.endConfig();
  }

  @Override
  public final void configFromField(Object target, Field field) {
    doConfig(target, field);
    if (nextHandler != null)
      nextHandler.configFromField(target, field);
  }

  protected void doConfig(Object target, Field field) {
  }

  @Override
  public final void configFromMethod(Object target, Method method) {
    doConfig(target, method);
    if (nextHandler != null)
      nextHandler.configFromMethod(target, method);
  }

  protected void doConfig(Object target, Method method) {
  }

  @Override
  public final void configFromType(Object target, Class<?> clazz) {
    doConfig(target, clazz);
    if (nextHandler != null) {
      nextHandler.configFromType(target, clazz);
    }
  }

  protected void doConfig(Object target, Class<?> clazz) {}

  @Override
  public final void setNextHandler(AnnotationHandler annotationHandler) {
    // Recursive append: with chain A→B, calling A.setNextHandler(C) forwards C to B, giving A→B→C.
    if (nextHandler == null)
      nextHandler = annotationHandler;
    else
      nextHandler.setNextHandler(annotationHandler);
  }

  @Override
  public final void handle(int valueId, Object[] params) {
    handleBySelf(valueId, params);
    if (nextHandler != null) {
      nextHandler.handle(valueId, params);
    }
  }


  protected void handleBySelf(int valueId, Object[] params) {}

}
