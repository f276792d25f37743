/*
 * Holds one tip entry as strings; only name and url have getters, and nothing in the class writes
 * the fields, so their values come from outside these methods.
 */
package com.neusoft.snap.activities.im;

public class TipData {

    private String id;
    private String name;
    private String parentId;
    private String type;
    private String url;
    private String createTime;
    private String beginTime;
    private String endTime;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Prints every field, labelling parentId as pid.
     */
    @Override
    public String toString() {
        return "TipData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pid='" + parentId + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", createTime='" + createTime + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
