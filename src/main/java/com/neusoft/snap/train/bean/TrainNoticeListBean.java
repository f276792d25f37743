package com.neusoft.snap.train.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 培训群公告列表
 */
public class TrainNoticeListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TrainNoticeBean> data;

    public List<TrainNoticeBean> getData() {
        return data;
    }

    public void setData(List<TrainNoticeBean> data) {
        this.data = data;
    }
}
