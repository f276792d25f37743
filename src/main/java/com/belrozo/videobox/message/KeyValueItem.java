/*
 * Maps one JSON object to a KeyValueItem: a key/value pair with an optional TextStyle, link, event
 * name and three flags. Each key is read only when it is present and of the expected JSON kind,
 * which is a primitive, or an object for "style". Otherwise the field keeps its default: null for
 * strings and style, false for the booleans. The style object is parsed by TextStyle.fromJson.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class KeyValueItem {
    private String key;
    private String value;
    private TextStyle style;
    private String link;
    private boolean isName;
    private boolean editable;
    private String event;
    private boolean isShort;

    /**
     * Returns null only for a null argument; an empty object gives an item with every field at its
     * default.
     */
    public static KeyValueItem fromJson(JsonObject element) {
        if (element == null) {
            return null;
        }
        KeyValueItem section = new KeyValueItem();
        if (element.has("key")) {
            JsonElement ke = element.get("key");
            if (ke.isJsonPrimitive()) {
                section.setKey(ke.getAsString());
            }
        }
        if (element.has("value")) {
            JsonElement ke = element.get("value");
            if (ke.isJsonPrimitive()) {
                section.setValue(ke.getAsString());
            }
        }
        if (element.has("style")) {
            JsonElement ke = element.get("style");
            // A "style" given as a string or array fails this check and leaves style null instead
            // of being converted.
            if (ke.isJsonObject()) {
                section.setStyle(TextStyle.fromJson(ke.getAsJsonObject()));
            }
        }
        if (element.has("link")) {
            JsonElement ke = element.get("link");
            if (ke.isJsonPrimitive()) {
                section.setLink(ke.getAsString());
            }
        }
        if (element.has("isName")) {
            JsonElement ke = element.get("isName");
            if (ke.isJsonPrimitive()) {
                // getAsBoolean on a string primitive parses the text, so "TRUE" gives true while
                // "yes" or the number 1 gives false rather than an error.
                section.setIsName(ke.getAsBoolean());
            }
        }
        if (element.has("editable")) {
            JsonElement ke = element.get("editable");
            if (ke.isJsonPrimitive()) {
                section.setEditable(ke.getAsBoolean());
            }
        }
        if (element.has("event")) {
            JsonElement ke = element.get("event");
            if (ke.isJsonPrimitive()) {
                section.setEvent(ke.getAsString());
            }
        }
        // The JSON key here is "short" while the field is isShort. The other keys match their
        // field names, so this mapping exists only in this line.
        if (element.has("short")) {
            JsonElement ke = element.get("short");
            if (ke.isJsonPrimitive()) {
                section.setIsShort(ke.getAsBoolean());
            }
        }
        return section;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isName() {
        return isName;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIsName(boolean name) {
        isName = name;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public boolean isShort() {
        return isShort;
    }

    public void setIsShort(boolean aShort) {
        isShort = aShort;
    }
}
