/*
 * Parses a select-type section, which SidebarPanel calls for entries whose "type" is "select".
 * applyCommon fills the BaseTemplate part. The method then reads the label text, the option
 * source, style, event_id, the preselected options and the grouped options. getSourceType turns
 * the stored source string into a small integer code for callers. fromJson never sets multiSelect,
 * so it stays false unless setMultiSelect is called.
 */
package com.belrozo.videobox.message;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SelectSection extends BaseTemplate {

    private String text;
    private String source;
    private String event_id;
    private boolean multiSelect = false;

    private TextStyle style;
    private List<SelectOption> selectedItems;
    private List<OptionGroup> groupItems;

    public static SelectSection fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        SelectSection section = applyCommon(obj, new SelectSection());
        if (section == null) {
            return null;
        }
        if (obj.has("text")) {
            JsonElement ele = obj.get("text");
            if (ele.isJsonPrimitive()) {
                section.setText(ele.getAsString());
            }
        }

        // The JSON key is "static_source", not "source". No getter returns the raw string; it is
        // read back only through getSourceType.
        if (obj.has("static_source")) {
            JsonElement ele = obj.get("static_source");
            if (ele.isJsonPrimitive()) {
                section.setSource(ele.getAsString());
            }
        }

        if (obj.has("style")) {
            JsonElement ele = obj.get("style");
            if (ele.isJsonObject()) {
                section.setStyle(TextStyle.fromJson(ele.getAsJsonObject()));
            }
        }

        if (obj.has("event_id")) {
            JsonElement ele = obj.get("event_id");
            if (ele.isJsonPrimitive()) {
                section.setEvent_id(ele.getAsString());
            }
        }

        // selectedItems is set only when the value is an array. Non-object elements are dropped,
        // and each kept object goes through SelectOption.fromJson in array order.
        if (obj.has("selected_items")) {
            List<SelectOption> selectedItems = new ArrayList<>();
            JsonElement items = obj.get("selected_items");
            if (items.isJsonArray()) {
                JsonArray children = items.getAsJsonArray();
                for (int i = 0; i < children.size(); i++) {
                    JsonElement element = children.get(i);
                    if (element.isJsonObject()) {
                        SelectOption item = SelectOption.fromJson(element.getAsJsonObject());
                        selectedItems.add(item);
                    }
                }
                // An empty array still sets an empty list, which callers can tell apart from a
                // missing key, which leaves null.
                section.setSelectedItems(selectedItems);
            }
        }
        // Grouped options follow the same rule: an array of objects becomes an ordered list of
        // OptionGroup, and anything else leaves groupItems null.
        if (obj.has("group_items")) {
            List<OptionGroup> groupItems = new ArrayList<>();
            JsonElement items = obj.get("group_items");
            if (items.isJsonArray()) {
                JsonArray children = items.getAsJsonArray();
                for (int i = 0; i < children.size(); i++) {
                    JsonElement element = children.get(i);
                    if (element.isJsonObject()) {
                        OptionGroup item = OptionGroup.fromJson(element.getAsJsonObject());
                        groupItems.add(item);
                    }
                }
                section.setGroupItems(groupItems);
            }
        }
        return section;
    }

    /**
     * The comparison is exact and case-sensitive: "members" gives 1, "channels" gives 2, and
     * everything else, including null, "" or "Members", gives 3.
     */
    public int getSourceType() {
        if (TextUtils.equals(source, "members")) {
            return 1;
        } else if (TextUtils.equals(source, "channels")) {
            return 2;
        } else {
            return 3;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public List<SelectOption> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<SelectOption> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public List<OptionGroup> getGroupItems() {
        return groupItems;
    }

    public void setGroupItems(List<OptionGroup> groupItems) {
        this.groupItems = groupItems;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
