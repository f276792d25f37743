/*
 * Models one message-template action button. parse reads optional text, value and style strings
 * from a Gson object, and applyStyle maps the style to a background drawable and text color on a
 * TextView. Keys that are absent or not primitive leave their fields null. An unknown style leaves
 * the view disabled and keeps its previous look.
 */
package com.belrozo.videobox.message;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import us.zoom.resources.R;

public class ActionButton {
    private String text;
    private String value;
    private String style;

    /**
     * Returns null only for a null object; otherwise it returns a new button even when no key is
     * present.
     */
    public static ActionButton parse(JsonObject template) {
        if (template == null) {
            return null;
        }
        ActionButton actionButton = new ActionButton();
        if (template.has("text")) {
            JsonElement jsonElement = template.get("text");
            // Objects, arrays and JSON null fail this check, so getAsString is never called on
            // them.
            if (jsonElement.isJsonPrimitive()) {
                actionButton.setText(jsonElement.getAsString());
            }
        }
        if (template.has("value")) {
            JsonElement jsonElement = template.get("value");
            if (jsonElement.isJsonPrimitive()) {
                actionButton.setValue(jsonElement.getAsString());
            }
        }
        if (template.has("style")) {
            JsonElement jsonElement = template.get("style");
            if (jsonElement.isJsonPrimitive()) {
                actionButton.setStyle(jsonElement.getAsString());
            }
        }
        return actionButton;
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

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * The comparison ignores case; a null or empty style is not disabled.
     */
    public boolean isDisabled() {
        if ("disabled".equalsIgnoreCase(this.style)) {
            return true;
        }
        return false;
    }

    public void applyStyle(TextView button) {
        if (button == null) {
            return;
        }
        // This writes back to the field, so after the first call a null or empty style reads as
        // default.
        if (TextUtils.isEmpty(style)) {
            style = "default";
        }
        // Enabling first means a view left disabled by an earlier unknown style comes back on for
        // a known style.
        button.setEnabled(true);
        if ("danger".equalsIgnoreCase(style)) {
            button.setBackgroundResource(R.drawable.zm_msg_template_action_btn_danger_bg);
            button.setTextColor(ContextCompat.getColorStateList(button.getContext(), R.color.zm_msg_template_action_danger_btn_text_color));
        } else if ("primary".equalsIgnoreCase(style)) {
            button.setBackgroundResource(R.drawable.zm_msg_template_action_btn_primary_bg);
            button.setTextColor(ContextCompat.getColorStateList(button.getContext(), R.color.zm_msg_template_action_primary_btn_text_color));
        } else if ("default".equalsIgnoreCase(style)) {
            button.setBackgroundResource(R.drawable.zm_msg_template_action_btn_normal_bg);
            button.setTextColor(ContextCompat.getColorStateList(button.getContext(), R.color.zm_msg_template_action_normal_btn_text_color));
        } else {
            // Unknown styles, including "disabled", keep whatever background and color the view
            // already had and only turn it off.
            button.setEnabled(false);
        }
    }
}
