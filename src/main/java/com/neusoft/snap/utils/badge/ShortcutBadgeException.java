/*
 * Checked exception that carries only a message, used for failed badge count updates.
 */
package com.neusoft.snap.utils.badge;

/**
 * 桌面角标更新失败
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
