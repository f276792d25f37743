package com.neusoft.snap.train.bean;

import java.io.Serializable;

/**
 * 培训群公告，useFlag 为 1 表示已启用
 */
public class TrainNoticeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String content;
    private int useFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }
}
