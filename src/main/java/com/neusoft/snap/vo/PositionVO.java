/*
 * Pairs an address text with a latitude and a longitude; nothing ties the text to the numbers.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 发布动态时选择的位置
 */
public class PositionVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    /**
     * Both coordinates start at 0.0, so a position whose setters never ran reads as 0,0 rather
     * than as missing.
     */
    private double latitude;
    private double longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
