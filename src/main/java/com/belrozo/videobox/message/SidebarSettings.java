/*
 * Reads two sidebar-wide settings from JSON: whether the sidebar is split, and a default color
 * string. Both keys are optional. A missing or non-primitive value leaves splitSidebar false and
 * defaultSidebarColor null. Only a null input returns null.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SidebarSettings {

    private boolean splitSidebar;
    private String defaultSidebarColor;

    public static SidebarSettings fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        SidebarSettings settings = new SidebarSettings();

        // The JSON keys use snake case and an "is_" prefix that the field names drop, so renaming
        // on either side breaks the mapping here.
        if (obj.has("is_split_sidebar")) {
            JsonElement ele = obj.get("is_split_sidebar");
            if (ele.isJsonPrimitive()) {
                // A string primitive is parsed, so "True" gives true and any other text gives
                // false.
                settings.setSplitSidebar(ele.getAsBoolean());
            }
        }

        if (obj.has("default_sidebar_color")) {
            JsonElement ele = obj.get("default_sidebar_color");
            if (ele.isJsonPrimitive()) {
                settings.setDefaultSidebarColor(ele.getAsString());
            }
        }

        return settings;
    }

    public boolean isSplitSidebar() {
        return splitSidebar;
    }

    public void setSplitSidebar(boolean splitSidebar) {
        this.splitSidebar = splitSidebar;
    }

    public String getDefaultSidebarColor() {
        return defaultSidebarColor;
    }

    public void setDefaultSidebarColor(String defaultSidebarColor) {
        this.defaultSidebarColor = defaultSidebarColor;
    }
}
