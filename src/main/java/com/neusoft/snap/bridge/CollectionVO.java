/*
 * Holds one item that a web page asks to collect, as four string fields with a matching getter and
 * setter each. No value is checked or trimmed, and any field that is never set reads null.
 */
package com.neusoft.snap.bridge;

import java.io.Serializable;

/**
 * 网页请求收藏的内容
 */
public class CollectionVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
