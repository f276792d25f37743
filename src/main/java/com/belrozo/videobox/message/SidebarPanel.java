/*
 * Parses a sidebar panel: a color, an ordered list of child sections, a footer text and icon, and
 * a long "ts" value. Each child object is dispatched on its "type" string to the matching parser.
 * The result holds MessageSection, SelectSection, FieldsSection, ResourceTemplate, ListTemplate or
 * plain BaseTemplate objects in JSON order. A null input, or a null from applyCommon for the panel
 * itself, returns null.
 */
package com.belrozo.videobox.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SidebarPanel extends BaseTemplate {

    /**
     * Kept as the raw JSON string; nothing here checks or parses the color.
     */
    private String sidebarColor;
    private List<BaseTemplate> sections;
    private String footer;
    private String footerIcon;
    private long ts;

    public static SidebarPanel fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        SidebarPanel section = applyCommon(obj, new SidebarPanel());
        if (section == null) {
            return null;
        }
        if (obj.has("sidebar_color")) {
            JsonElement ele = obj.get("sidebar_color");
            if (ele.isJsonPrimitive()) {
                section.setSidebarColor(ele.getAsString());
            }
        }
        if (obj.has("sections")) {
            JsonElement ele = obj.get("sections");
            if (ele.isJsonArray()) {
                // The list is built only when "sections" is an array. A panel without it has null
                // sections, while an empty array gives an empty list.
                List<BaseTemplate> sections = new ArrayList<>();
                JsonArray children = ele.getAsJsonArray();
                for (int i = 0; i < children.size(); i++) {
                    JsonElement element = children.get(i);
                    // Children are dropped silently when they are not objects, lack "type", or
                    // have a type that is not a primitive. For example, ["x", {"text":"a"}]
                    // contributes nothing.
                    if (element.isJsonObject()) {
                        JsonObject item = element.getAsJsonObject();
                        if (item.has("type")) {
                            JsonElement type = item.get("type");
                            if (type.isJsonPrimitive()) {
                                // Matching is exact and case-sensitive, so "Message" does not
                                // reach the message parser and falls through to default.
                                switch (type.getAsString()) {
                                    case "message":
                                        MessageSection textSection = MessageSection.fromJson(item);
                                        // A null from any parser is skipped, so a rejected child
                                        // leaves no gap and the later children shift up.
                                        if (textSection != null) {
                                            sections.add(textSection);
                                        }
                                        break;
                                    case "select":
                                        SelectSection selectSection = SelectSection.fromJson(item);
                                        if (selectSection != null) {
                                            sections.add(selectSection);
                                        }
                                        break;
                                    case "fields":
                                        FieldsSection fieldsSection = FieldsSection.fromJson(item);
                                        if (fieldsSection != null) {
                                            sections.add(fieldsSection);
                                        }
                                        break;
                                    case "attachments":
                                        // These two kinds go through the parse methods of their
                                        // own classes rather than a fromJson.
                                        ResourceTemplate resourceTemplate = ResourceTemplate.parse(item);
                                        if (resourceTemplate != null) {
                                            sections.add(resourceTemplate);
                                        }
                                        break;
                                    case "actions":
                                        ListTemplate listTemplate = ListTemplate.parse(item);
                                        if (listTemplate != null) {
                                            sections.add(listTemplate);
                                        }
                                        break;
                                    // Unknown types still yield an entry. applyCommon alone builds
                                    // it, so only the common BaseTemplate part of, e.g.,
                                    // {"type":"divider"} is kept.
                                    default:
                                        BaseTemplate baseTemplate = applyCommon(item, new BaseTemplate());
                                        if (baseTemplate != null) {
                                            sections.add(baseTemplate);
                                        }
                                }
                            }
                        }
                    }
                }
                section.setSections(sections);
            }
        }
        if (obj.has("footer")) {
            JsonElement ele = obj.get("footer");
            if (ele.isJsonPrimitive()) {
                section.setFooter(ele.getAsString());
            }
        }
        if (obj.has("footer_icon")) {
            JsonElement ele = obj.get("footer_icon");
            if (ele.isJsonPrimitive()) {
                section.setFooterIcon(ele.getAsString());
            }
        }
        if (obj.has("ts")) {
            JsonElement ele = obj.get("ts");
            if (ele.isJsonPrimitive()) {
                // A numeric string such as "123" is parsed to 123. A non-numeric string primitive
                // makes Gson throw NumberFormatException, which propagates out of fromJson.
                section.setTs(ele.getAsLong());
            }
        }
        return section;
    }

    public String getSidebarColor() {
        return sidebarColor;
    }

    public void setSidebarColor(String sidebarColor) {
        this.sidebarColor = sidebarColor;
    }

    public List<BaseTemplate> getSections() {
        return sections;
    }

    public void setSections(List<BaseTemplate> sections) {
        this.sections = sections;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getFooterIcon() {
        return footerIcon;
    }

    public void setFooterIcon(String footerIcon) {
        this.footerIcon = footerIcon;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
