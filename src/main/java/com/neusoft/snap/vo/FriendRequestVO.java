/*
 * Holds one friend request as serializable strings and orders requests by time, newest first,
 * through compareTime.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 好友申请，confirm 为 "0" 未处理、"1" 已同意。
 */
public class FriendRequestVO implements Serializable, Comparable<FriendRequestVO> {

    private static final long serialVersionUID = 1L;

    private String friendId;
    private String friendName;
    private String msg;
    private String time;
    private String confirm;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    /**
     * 按申请时间从新到旧排列，分页时以最后一条的时间取下一页。
     */
    @Override
    public int compareTo(FriendRequestVO another) {
        // Swapping the arguments reverses the order. Against a non-null time, a request whose own
        // time is null gets -1 here, so null times sort first.
        return compareTime(another.time, time);
    }

    private static int compareTime(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        try {
            // The comparison is numeric when both values parse as long: "12" sorts before "9",
            // where text order would put "9" first.
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            // If either value fails to parse, both fall back to plain text order.
            return a.compareTo(b);
        }
    }
}
