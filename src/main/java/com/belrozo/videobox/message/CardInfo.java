/*
 * Parses a card's optional title and description objects into a TitleBlock and a DescriptionBlock
 * through their own parse methods. Either part stays null when its key is missing or is not a JSON
 * object.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CardInfo {
    private TitleBlock title;
    private DescriptionBlock description;

    /**
     * Returns null only for null input; an empty object yields a CardInfo with both parts null.
     */
    public static CardInfo parse(JsonObject template) {
        if (template == null) {
            return null;
        }
        CardInfo cardInfo = new CardInfo();
        if (template.has("title")) {
            JsonElement jsonElement = template.get("title");
            // Non-object values such as strings are ignored rather than causing a failure.
            if (jsonElement.isJsonObject()) {
                cardInfo.setTitle(TitleBlock.parse(jsonElement.getAsJsonObject()));
            }
        }
        if (template.has("description")) {
            JsonElement jsonElement = template.get("description");
            if (jsonElement.isJsonObject()) {
                cardInfo.setDescription(DescriptionBlock.parse(jsonElement.getAsJsonObject()));
            }
        }
        return cardInfo;
    }

    public TitleBlock getTitle() {
        return title;
    }

    public void setTitle(TitleBlock title) {
        this.title = title;
    }

    public DescriptionBlock getDescription() {
        return description;
    }

    public void setDescription(DescriptionBlock description) {
        this.description = description;
    }
}
