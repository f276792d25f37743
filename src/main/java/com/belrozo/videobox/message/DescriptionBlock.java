/*
 * Parses a description's text and optional TextStyle from JSON. The style is built by
 * TextStyle.fromJson only when the style key holds a JSON object, the same shape TitleBlock reads.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DescriptionBlock {
    private String text;
    private TextStyle style;

    /**
     * Null input gives null; otherwise it returns a new block whose missing or mistyped fields
     * stay null.
     */
    public static DescriptionBlock parse(JsonObject template) {
        if (template == null) {
            return null;
        }
        DescriptionBlock description = new DescriptionBlock();
        if (template.has("text")) {
            JsonElement jsonElement = template.get("text");
            // A numeric or boolean text is accepted and turned into its string form by
            // getAsString.
            if (jsonElement.isJsonPrimitive()) {
                description.setText(jsonElement.getAsString());
            }
        }
        if (template.has("style")) {
            JsonElement jsonElement = template.get("style");
            if (jsonElement.isJsonObject()) {
                description.setStyle(TextStyle.fromJson(jsonElement.getAsJsonObject()));
            }
        }
        return description;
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
