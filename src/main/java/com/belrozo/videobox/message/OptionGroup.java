/*
 * Builds a named group of SelectOption entries from JSON; SelectSection uses it for each object in
 * "group_items". The "group" value becomes the name. Each element of the "items" array is
 * converted with SelectOption.fromJson, and the list keeps array order. A null input gives null, a
 * missing "items" leaves items null, and an empty array gives an empty list.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup {

    private String group;
    private List<SelectOption> items;

    public static OptionGroup fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }

        OptionGroup optionGroup = new OptionGroup();
        if (obj.has("group")) {
            JsonElement ele = obj.get("group");
            if (ele != null) {
                optionGroup.setGroup(ele.getAsString());
            }
        }

        if (obj.has("items")) {
            List<SelectOption> items = new ArrayList<>();
            JsonArray itemsElement = obj.getAsJsonArray("items");
            for (int i = 0; i < itemsElement.size(); i++) {
                JsonElement element = itemsElement.get(i);
                SelectOption item = SelectOption.fromJson(element.getAsJsonObject());
                items.add(item);
            }
            optionGroup.setItems(items);
        }

        return optionGroup;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<SelectOption> getItems() {
        return items;
    }

    public void setItems(List<SelectOption> items) {
        this.items = items;
    }
}
