/*
 * Carries the result of one short video recording as a serializable value: the file path, a time
 * value and a camera position, all set and read without checks.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 小视频录制结果
 */
public class VideoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private int time;
    private int cameraPosition;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
