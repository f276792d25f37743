/*
 * Holds one parsed text segment: its type code, the displayed text, the mentioned user id or
 * topic, and its start and end positions. Setters fill it in and getters read it back.
 */
package com.neusoft.snap.utils.richtext;

/**
 * MessageParser切分出的一段文本。type：0 普通文字，1 @提及，2 #话题#。
 * start/end为该段在显示文本中的起止位置（end包含在内）。
 */
public class LinkTarget {

    private int type;
    private String content;
    private String userId;
    private String topic;
    private int start;
    private int end;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 显示的文字，@提及时为"@人名"
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @提及的关联id（不带@），即被提及的用户id
     */
    public void setName(String id) {
        // The value passed here is stored as the user id, which getUserId returns. There is no
        // separate name field.
        this.userId = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
