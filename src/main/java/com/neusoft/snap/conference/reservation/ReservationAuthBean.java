/*
 * Wraps a reservation permission answer as a return code plus a nested DataBean holding one int.
 * Reaching the flag takes getData().getReservation(), which throws NullPointerException when data
 * is null. An unset reservation reads 0, which is not 1.
 */
package com.neusoft.snap.conference.reservation;

import java.io.Serializable;

/**
 * 预约权限接口的返回，reservation 为 1 表示有权限
 */
public class ReservationAuthBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private int reservation;

        public int getReservation() {
            return reservation;
        }

        public void setReservation(int reservation) {
            this.reservation = reservation;
        }
    }
}
