/*
 * Holds bold, italic and color settings read from a JSON "style" object, and applies them to an
 * Android TextView. The other message classes call fromJson whenever their "style" key is an
 * object. applyTo then sets the typeface and, when it can, the text color. Parsing alone changes
 * no view, so applyTo must be called for the style to show.
 */
package com.belrozo.videobox.message;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TextStyle {
    private boolean bold;
    private String color;
    private boolean italic;


    public static TextStyle fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        TextStyle style = new TextStyle();
        if (obj.has("bold")) {
            JsonElement ele = obj.get("bold");
            if (ele.isJsonPrimitive()) {
                style.setBold(ele.getAsBoolean());
            }
        }
        if (obj.has("color")) {
            JsonElement ele = obj.get("color");
            if (ele.isJsonPrimitive()) {
                style.setColor(ele.getAsString());
            }
        }
        if (obj.has("italic")) {
            JsonElement ele = obj.get("italic");
            if (ele.isJsonPrimitive()) {
                style.setItalic(ele.getAsBoolean());
            }
        }
        return style;
    }

    /**
     * A null TextView is ignored. Otherwise the typeface is always reset to DEFAULT with one of
     * four styles, so a reused TextView loses any earlier typeface; e.g. bold true and italic
     * false gives BOLD.
     */
    public void applyTo(TextView textView) {
        if (textView == null) {
            return;
        }
        if (isBold() && isItalic()) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (isBold()) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else if (isItalic()) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        // A null or empty color keeps the view's current color. So does a color that
        // Color.parseColor rejects and that is not the mapped name, because the exception is
        // swallowed.
        if (!TextUtils.isEmpty(getColor())) {
            try {
                textView.setTextColor(Color.parseColor(getColor()));
            } catch (Exception ex) {
                // Color.parseColor does not know "orange", so map it by hand
                if ("orange".equalsIgnoreCase(getColor())) {
                    textView.setTextColor(Color.parseColor("#FFA500"));
                }
            }
        }
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }
}
