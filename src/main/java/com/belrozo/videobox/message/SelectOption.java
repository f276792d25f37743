/*
 * One choice in a select list: text is what is shown and value identifies the choice. fromJson
 * reads both keys when they are primitives, writeJson writes them back as one JSON object, and
 * equals compares only value.
 */
package com.belrozo.videobox.message;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SelectOption {

    private String text;
    private String value;

    public static SelectOption fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        SelectOption item = new SelectOption();
        if (obj.has("text")) {
            JsonElement ele = obj.get("text");
            if (ele.isJsonPrimitive()) {
                item.setText(ele.getAsString());
            }
        }
        if (obj.has("value")) {
            JsonElement ele = obj.get("value");
            if (ele.isJsonPrimitive()) {
                item.setValue(ele.getAsString());
            }
        }

        return item;
    }

    /**
     * Null fields are left out, so an option with only value "a" writes {"value":"a"}. The writer
     * must be where a value is allowed, since this opens and closes its own object.
     */
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        if (text != null) {
            writer.name("text").value(text);
        }
        if (value != null) {
            writer.name("value").value(value);
        }

        writer.endObject();
    }

    /**
     * text plays no part: {"text":"A","value":"1"} equals {"text":"B","value":"1"}, and
     * TextUtils.equals treats two null values as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SelectOption) {
            return TextUtils.equals(((SelectOption) obj).getValue(), getValue());
        }
        return false;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
