/*
 * Parses a resource message template. BaseTemplate.applyCommon fills type, fall_back and version,
 * then resource_url, img_url, ext, size, event_id and a nested information card are each read when
 * present in the expected JSON shape. Keys that are absent or mistyped keep the field defaults:
 * null for the strings and the card, and -1 for size.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ResourceTemplate extends BaseTemplate {

    private String resourceUrl;
    private String imgUrl;
    private String ext;
    /**
     * Stays -1 when the JSON has no primitive size, which keeps a missing size apart from an
     * explicit 0.
     */
    private long size = -1L;
    private CardInfo information;
    private String event_id;

    public static ResourceTemplate parse(JsonObject template) {
        if (template == null) {
            return null;
        }
        // applyCommon returns the instance it was given, so the ResourceTemplate type is kept
        // without a cast.
        ResourceTemplate resourceTemplate = applyCommon(template, new ResourceTemplate());
        if (resourceTemplate == null) {
            return null;
        }

        if (template.has("resource_url")) {
            JsonElement jsonElement = template.get("resource_url");
            if (jsonElement.isJsonPrimitive()) {
                resourceTemplate.setResourceUrl(jsonElement.getAsString());
            }
        }
        if (template.has("img_url")) {
            JsonElement jsonElement = template.get("img_url");
            if (jsonElement.isJsonPrimitive()) {
                resourceTemplate.setImgUrl(jsonElement.getAsString());
            }
        }
        if (template.has("ext")) {
            JsonElement jsonElement = template.get("ext");
            if (jsonElement.isJsonPrimitive()) {
                resourceTemplate.setExt(jsonElement.getAsString());
            }
        }
        if (template.has("size")) {
            JsonElement jsonElement = template.get("size");
            if (jsonElement.isJsonPrimitive()) {
                // getAsLong throws NumberFormatException when size is a non-numeric string such as
                // "big", which ends the whole parse.
                resourceTemplate.setSize(jsonElement.getAsLong());
            }
        }
        if (template.has("event_id")) {
            JsonElement jsonElement = template.get("event_id");
            if (jsonElement.isJsonPrimitive()) {
                resourceTemplate.setEvent_id(jsonElement.getAsString());
            }
        }
        if (template.has("information")) {
            JsonElement jsonElement = template.get("information");
            if (jsonElement.isJsonObject()) {
                // The nested card goes through CardInfo.parse, so its title and description follow
                // the same optional-key rules.
                resourceTemplate.setInformation(CardInfo.parse(jsonElement.getAsJsonObject()));
            }
        }
        return resourceTemplate;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public CardInfo getInformation() {
        return information;
    }

    public void setInformation(CardInfo information) {
        this.information = information;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }
}
