/*
 * Holds the fields common to every message template and fills them from JSON. applyCommon copies
 * the optional type, fall_back and version into a subclass instance and returns that same
 * instance, so subclass parsers read their own keys after it. isSupported asks the app-wide
 * ZoomMessageTemplate whether this type and version pair is supported, and answers false when none
 * is available.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;

public class BaseTemplate {
    protected String type;
    // 降级消息
    private String fallBack = null;
    // 兼容标识
    private int version;

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null if either argument is null. Missing or non-primitive keys keep the defaults:
     * null type, null fall_back and version 0.
     */
    public static <T extends BaseTemplate> T applyCommon(JsonObject template, T base) {
        if (base == null || template == null) {
            return null;
        }

        if (template.has("type")) {
            JsonElement jsonElement = template.get("type");
            if (jsonElement.isJsonPrimitive()) {
                base.setType(jsonElement.getAsString());
            }
        }
        if (template.has("fall_back")) {
            JsonElement jsonElement = template.get("fall_back");
            if (jsonElement.isJsonPrimitive()) {
                base.setFallBack(jsonElement.getAsString());
            }
        }
        if (template.has("version")) {
            JsonElement jsonElement = template.get("version");
            if (jsonElement.isJsonPrimitive()) {
                // getAsInt throws NumberFormatException for a non-numeric string such as "abc".
                base.setVersion(jsonElement.getAsInt());
            }
        }
        return base;
    }

    public String getFallBack() {
        return fallBack;
    }

    public void setFallBack(String fallBack) {
        this.fallBack = fallBack;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isSupported() {
        ZoomMessageTemplate zoomMessageTemplate = PTApp.getInstance().getZoomMessageTemplate();
        if(zoomMessageTemplate == null){
            return false;
        }
        // A template parsed without a type passes a null type here.
        return zoomMessageTemplate.isSupportItem(type, version);
    }
}
