/*
 * Parses a title's text and optional TextStyle from JSON. The style is built by TextStyle.fromJson
 * only when the style key holds a JSON object.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TitleBlock {
    private String text;
    private TextStyle style;

    /**
     * Null input gives null; an empty object gives a block with null text and null style.
     */
    public static TitleBlock parse(JsonObject template) {
        if (template == null) {
            return null;
        }
        TitleBlock title = new TitleBlock();
        if (template.has("text")) {
            JsonElement jsonElement = template.get("text");
            if (jsonElement.isJsonPrimitive()) {
                title.setText(jsonElement.getAsString());
            }
        }
        if (template.has("style")) {
            JsonElement jsonElement = template.get("style");
            // A style given as a string or an array is ignored and leaves the style null.
            if (jsonElement.isJsonObject()) {
                title.setStyle(TextStyle.fromJson(jsonElement.getAsJsonObject()));
            }
        }
        return title;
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
}
