/*
 * Serializable pair of a place name and its address for a location message; both come from the
 * constructor, can be replaced through setters, and are not checked for null.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 位置消息里的地点名称和地址
 */
public class AddressInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String address;

    public AddressInfoVO(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
