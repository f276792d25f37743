/*
 * Process-wide registry that maps each UI event type to the dispatchers interested in it and
 * delivers events on the main thread. A component builds a UIEventDispatcher, passes its
 * getEventTypes to register, and must call unregister to stop receiving events; broadcast may be
 * called from any thread and always posts to the main looper. The same class also runs result
 * callbacks on the main thread.
 */
package com.neusoft.nmaf.im.ui.event;

import android.os.Handler;
import android.os.Looper;

import com.neusoft.nmaf.im.ImResultCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UI事件管理：按事件类型登记收发器，在主线程上分发事件和回调
 */
public class UIEventManager {
    private static UIEventManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A concurrent map with copy-on-write lists, because broadcasts read it on the main thread
     * while registration may happen on other threads.
     */
    private final Map<UIEventType, List<UIEventDispatcher>> dispatchers = new ConcurrentHashMap<UIEventType, List<UIEventDispatcher>>();

    public static synchronized UIEventManager getInstance() {
        if (instance == null) {
            instance = new UIEventManager();
        }
        return instance;
    }

    private UIEventManager() {
    }

    /**
     * 类或其父类中有@UIEventHandler方法时才需要收发器
     */
    public boolean canHandleUIEvent(Class<?> clazz) {
        return !UIEventDispatcher.findHandlerMethods(clazz).isEmpty();
    }

    public synchronized void register(Collection<UIEventType> eventTypes, UIEventDispatcher dispatcher) {
        for (UIEventType type : eventTypes) {
            List<UIEventDispatcher> list = dispatchers.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<UIEventDispatcher>();
                dispatchers.put(type, list);
            }
            // Dispatchers do not override equals, so this skips only the same dispatcher object
            // being registered twice for one type.
            if (!list.contains(dispatcher)) {
                list.add(dispatcher);
            }
        }
    }

    public synchronized void unregister(UIEventDispatcher dispatcher) {
        for (List<UIEventDispatcher> list : dispatchers.values()) {
            // Removes the dispatcher from every type; emptied lists stay in the map.
            list.remove(dispatcher);
        }
    }

    /**
     * 把事件投递到主线程，分发给登记了该类型的收发器
     */
    public void broadcast(final UIEvent event) {
        if (event == null || event.getType() == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The lookup happens when the posted task runs, so a dispatcher unregistered in
                // between no longer gets the event.
                List<UIEventDispatcher> list = dispatchers.get(event.getType());
                if (list == null) {
                    return;
                }
                // Iterates a copy, so handlers that register or unregister during dispatch do not
                // change this round.
                for (UIEventDispatcher dispatcher : new ArrayList<UIEventDispatcher>(list)) {
                    dispatcher.dispatch(event);
                }
            }
        });
    }

    public void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main thread, so the runnable finishes before this method
        // returns; otherwise it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void sendSuccessCallBack(final ImResultCallback callback, final Object result) {
        if (callback == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public void sendErrorCallBack(final ImResultCallback callback, final int code, final String msg) {
        if (callback == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }
}
