/*
 * Builds a handler chain in call order. The first appended handler becomes the head, and each
 * later one is attached behind the tail through setNextHandler.
 */
package com.landicorp.android.actsoul.annotation.handler;

import com.landicorp.android.actsoul.statefiller.ClickListenerFiller;
import com.landicorp.android.actsoul.statefiller.InterfaceFiller;

public class AnnotationHandlerBuilder {
  private AnnotationHandler handler;

  public AnnotationHandlerBuilder appendClickListenerFiller() {
    append(new ClickListenerFiller());
    return this;
  }

  public AnnotationHandlerBuilder appendInterfaceFiller() {
    append(new InterfaceFiller());
    return this;
  }

  /**
   * Returns null when nothing was appended.
   */
  public AnnotationHandler build() {
    return handler;
  }

  /**
   * The head never changes after the first append; ordering depends on setNextHandler appending at
   * the tail.
   */
  private void append(AnnotationHandler f) {
    if (null == handler) {
      handler = f;
    } else {
      handler.setNextHandler(f);
    }
  }

  public boolean isEmpty() {
    return null == handler;
  }
}
