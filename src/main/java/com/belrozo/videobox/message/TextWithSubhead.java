/*
 * Parses a heading: text with an optional TextStyle and an optional sub-heading read as a
 * LinkText. Nested objects go to TextStyle.fromJson and LinkText.fromJson. Keys that are absent or
 * of the wrong JSON kind leave their field null, and a null input returns null.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TextWithSubhead {

    private String text;
    private TextStyle style;
    private LinkText subHead;

    public static TextWithSubhead fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        TextWithSubhead section = new TextWithSubhead();

        if (obj.has("text")) {
            JsonElement ele = obj.get("text");
            if (ele.isJsonPrimitive()) {
                section.setText(ele.getAsString());
            }
        }
        if (obj.has("style")) {
            JsonElement ele = obj.get("style");
            if (ele.isJsonObject()) {
                section.setStyle(TextStyle.fromJson(ele.getAsJsonObject()));
            }
        }
        // The key is snake case "sub_head", and only an object is accepted, so {"sub_head":"x"}
        // leaves subHead null.
        if (obj.has("sub_head")) {
            JsonElement ele = obj.get("sub_head");
            if (ele.isJsonObject()) {
                section.setSubHead(LinkText.fromJson(ele.getAsJsonObject()));
            }
        }
        return section;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public LinkText getSubHead() {
        return subHead;
    }

    public void setSubHead(LinkText subHead) {
        this.subHead = subHead;
    }
}
