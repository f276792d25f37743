/*
 * Scans one receiver object's class hierarchy for methods annotated with UIEventHandler, groups
 * them by event type, and later invokes them reflectively on that receiver. UIEventManager
 * registers a dispatcher under the types from getEventTypes and calls dispatch on the main thread
 * when an event of one of those types is broadcast.
 */
package com.neusoft.nmaf.im.ui.event;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * UI事件收发器：收集接收者及其父类中带@UIEventHandler的方法，按事件类型调用
 */
public class UIEventDispatcher {
    private final Object receiver;
    private final Map<UIEventType, List<Method>> handlers = new HashMap<UIEventType, List<Method>>();

    public UIEventDispatcher(Object receiver) {
        this.receiver = receiver;
        Set<String> seen = new HashSet<String>();
        for (Method method : findHandlerMethods(receiver.getClass())) {
            // 子类覆盖的方法只登记一次，调用时按虚方法分派
            String key = method.getName() + method.getParameterTypes().length;
            if (!seen.add(key)) {
                continue;
            }
            // Lets private and protected handlers be invoked.
            method.setAccessible(true);
            UIEventType type = method.getAnnotation(UIEventHandler.class).value();
            List<Method> list = handlers.get(type);
            if (list == null) {
                list = new ArrayList<Method>();
                handlers.put(type, list);
            }
            list.add(method);
        }
    }

    static List<Method> findHandlerMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<Method>();
        // 框架类中没有处理方法，不必再往上找
        for (Class<?> c = clazz; c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Parameter types are not checked here; a one-argument handler whose parameter is
                // not a UIEvent fails at invoke time.
                if (method.isAnnotationPresent(UIEventHandler.class) && method.getParameterTypes().length <= 1) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    public Set<UIEventType> getEventTypes() {
        return handlers.keySet();
    }

    public Object getReceiver() {
        return receiver;
    }

    void dispatch(UIEvent event) {
        List<Method> list = handlers.get(event.getType());
        if (list == null) {
            return;
        }
        for (Method method : list) {
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(receiver);
                } else {
                    method.invoke(receiver, event);
                }
            } catch (Exception e) {
                // A failure in one handler, including an exception it throws, is logged and does
                // not stop the remaining handlers.
                Log.e("UIEventDispatcher", "handle " + event.getType() + " failed", e);
            }
        }
    }
}
