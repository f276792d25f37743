/*
 * Holds the coordinates and address parts of one place, with plain accessors and a public clone
 * for taking a copy before changing fields.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 定位或反地理编码得到的位置
 */
public class LocationVO implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Both coordinates start at 0.0, so an unfilled instance reads as 0,0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;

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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    @Override
    public Object clone() {
        try {
            // super.clone() makes a shallow field copy, so the doubles are copied and the String
            // fields point at the same immutable Strings. Changing the copy leaves the source
            // alone.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached while the class implements Cloneable, so it becomes an
            // AssertionError instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
