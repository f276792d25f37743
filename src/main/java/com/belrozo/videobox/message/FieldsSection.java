/*
 * Builds a FieldsSection from a Gson JsonObject. applyCommon fills the shared BaseTemplate part
 * first. Then the "items" array becomes KeyValueItem objects and "event_id" is copied as a string.
 * A null input, or a null result from applyCommon, gives null, and any key that is missing or of
 * the wrong JSON kind leaves its field null.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FieldsSection extends BaseTemplate {

    private List<KeyValueItem> items;
    private String event_id;

    public static FieldsSection fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        // applyCommon runs before any other key is read, so if it rejects the object nothing else
        // is examined.
        FieldsSection section = applyCommon(obj, new FieldsSection());
        if (section == null) {
            return null;
        }
        if (obj.has("items")) {
            List<KeyValueItem> items = new ArrayList<>();
            JsonElement itemsElement = obj.get("items");
            // items is set only when "items" is an array. Non-object entries are skipped, so ["x",
            // {...}] yields a one-element list, and an empty array yields an empty list rather
            // than null.
            if (itemsElement.isJsonArray()) {
                JsonArray children = itemsElement.getAsJsonArray();
                for (int i = 0; i < children.size(); i++) {
                    JsonElement element = children.get(i);
                    if (element.isJsonObject()) {
                        KeyValueItem item = KeyValueItem.fromJson(element.getAsJsonObject());
                        items.add(item);
                    }
                }
                section.setItems(items);
            }
        }

        if (obj.has("event_id")) {
            JsonElement ele = obj.get("event_id");
            if (ele.isJsonPrimitive()) {
                section.setEvent_id(ele.getAsString());
            }
        }
        return section;
    }

    public List<KeyValueItem> getItems() {
        return items;
    }

    public void setItems(List<KeyValueItem> items) {
        this.items = items;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }
}
