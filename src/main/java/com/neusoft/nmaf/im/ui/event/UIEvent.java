/*
 * Carries an event type and a key-value payload from the code that broadcasts UI events to the
 * annotated handler methods that receive them; the typed getters convert loosely stored values.
 */
package com.neusoft.nmaf.im.ui.event;

import java.util.HashMap;
import java.util.Map;

/**
 * UI事件，携带类型和数据
 */
public class UIEvent {
    private UIEventType type;
    private final Map<String, Object> data = new HashMap<String, Object>();

    public UIEvent() {
    }

    public UIEvent(UIEventType type) {
        this.type = type;
    }

    public UIEventType getType() {
        return type;
    }

    public void setType(UIEventType type) {
        this.type = type;
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Numbers are truncated by intValue (3.9 gives 3); other values are parsed from their string
     * form ("12" gives 12); missing or unparseable values give 0.
     */
    public int getInt(String key) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Non-Boolean values compare their string form ignoring case, so "TRUE" is true while
        // "yes" or 1 is false.
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }
}
