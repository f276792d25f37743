/*
 * Parses a message-type section, which SidebarPanel calls for entries whose "type" is "message".
 * applyCommon sets the BaseTemplate part. Then text, link, style, the editable flag, event_id and
 * event are read from their same-named JSON keys. A null input, or a null from applyCommon,
 * returns null, and missing or mistyped keys leave the field null or false.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MessageSection extends BaseTemplate {

    private String text;
    private TextStyle style;
    private String link;
    private boolean editable;
    private String event_id;
    private String event;

    public static MessageSection fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        // applyCommon runs before any field is read, so when it rejects the object no other key is
        // looked at.
        MessageSection section = applyCommon(obj, new MessageSection());
        if (section == null) {
            return null;
        }
        if (obj.has("text")) {
            JsonElement ele = obj.get("text");
            // Any primitive is accepted and stored in string form, so a number 42 becomes "42" and
            // a boolean true becomes "true".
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
            // Only an object is handed to TextStyle.fromJson; a string style is ignored and style
            // stays null.
            if (ele.isJsonObject()) {
                section.setStyle(TextStyle.fromJson(ele.getAsJsonObject()));
            }
        }
        if (obj.has("editable")) {
            JsonElement ele = obj.get("editable");
            if (ele.isJsonPrimitive()) {
                // A string primitive is parsed here, so "true" in any case gives true and every
                // other string gives false.
                section.setEditable(ele.getAsBoolean());
            }
        }
        if (obj.has("event_id")) {
            JsonElement ele = obj.get("event_id");
            if (ele.isJsonPrimitive()) {
                section.setEvent_id(ele.getAsString());
            }
        }
        if (obj.has("event")) {
            JsonElement ele = obj.get("event");
            if (ele.isJsonPrimitive()) {
                section.setEvent(ele.getAsString());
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

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
