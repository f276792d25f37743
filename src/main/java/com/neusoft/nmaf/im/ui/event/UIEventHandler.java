/*
 * Marks a handler method and names the single event type it handles; it is kept at runtime so
 * UIEventDispatcher can find it by reflection.
 */
package com.neusoft.nmaf.im.ui.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注UI事件的处理方法，方法无参数或只有一个UIEvent参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UIEventHandler {
    UIEventType value();
}
