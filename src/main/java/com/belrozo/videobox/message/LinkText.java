/*
 * Holds display text, an optional link and an optional TextStyle, filled from JSON by fromJson;
 * TextWithSubhead uses it for its "sub_head". Text and link must be JSON primitives and style a
 * JSON object, else those fields stay null. A null input returns null, and an empty object returns
 * a LinkText with all fields null.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LinkText {

    private String text;
    private String link;
    private TextStyle style;

    public static LinkText fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        LinkText section = new LinkText();

        if (obj.has("text")) {
            JsonElement ele = obj.get("text");
            // A number primitive also passes this check and is stored in string form, e.g. 7
            // becomes "7".
            if (ele.isJsonPrimitive()) {
                section.setText(ele.getAsString());
            }
        }
        if (obj.has("link")) {
            JsonElement ele = obj.get("link");
            if (ele.isJsonPrimitive()) {
                section.setLink(ele.getAsString());
            }
        }
        if (obj.has("style")) {
            JsonElement ele = obj.get("style");
            if (ele.isJsonObject()) {
                section.setStyle(TextStyle.fromJson(ele.getAsJsonObject()));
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }
}
