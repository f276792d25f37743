/*
 * Parses a list message template. BaseTemplate.applyCommon fills the common fields first, then
 * limit, event_id and an items array are read, with each array element parsed into an
 * ActionButton. items stays null when the key is absent or not an array, and an empty array yields
 * an empty list.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ListTemplate extends BaseTemplate {

    private List<ActionButton> items;
    private String event_id;
    /**
     * Stays 0 when the JSON has no primitive limit.
     */
    private int limit;

    public static ListTemplate parse(JsonObject template) {
        if (template == null) {
            return null;
        }
        ListTemplate listTemplate = applyCommon(template, new ListTemplate());
        // applyCommon returns null only for null arguments, and neither argument can be null at
        // this point.
        if (listTemplate == null) {
            return null;
        }

        if (template.has("limit")) {
            JsonElement jsonElement = template.get("limit");
            if (jsonElement.isJsonPrimitive()) {
                listTemplate.setLimit(jsonElement.getAsInt());
            }
        }
        if (template.has("event_id")) {
            JsonElement jsonElement = template.get("event_id");
            if (jsonElement.isJsonPrimitive()) {
                listTemplate.setEvent_id(jsonElement.getAsString());
            }
        }
        if (template.has("items")) {
            JsonElement jsonElement = template.get("items");
            if (jsonElement.isJsonArray()) {
                List<ActionButton> items = new ArrayList<>();
                JsonArray array = jsonElement.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // Every element must be a JSON object. getAsJsonObject throws
                    // IllegalStateException for a string, a number or JSON null, and that aborts
                    // the whole parse.
                    items.add(ActionButton.parse(array.get(i).getAsJsonObject()));
                }
                listTemplate.setItems(items);
            }
        }
        return listTemplate;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<ActionButton> getItems() {
        return items;
    }

    public void setItems(List<ActionButton> items) {
        this.items = items;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }
}
