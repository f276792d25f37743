/*
 * Lists push message kinds, each with an integer code, and maps codes back to kinds: codes 1 to 4
 * are system, confirm and pass-through kinds, and 0x41 to 0x47 are content kinds.
 */
package com.neusoft.saca.cloudpush.sdk.message;

/**
 * 描述：消息类型
 */
public enum MessageType {
    /**
     * 系统通知消息
     */
    NOTIFICATION    (1),

    /**
     * 系统交互消息
     */
    COMMAND         (2),


    /**
     * CONFIRM is declared before USERDEF but has code 4, so ordinal() order differs from code
     * order; use value() for codes.
     */
    CONFIRM         (4),

    /**
     * 透传消息
     */
    USERDEF         (3),

    /**
     * 超文本
     */
    WEBLINK         (0x41),

    /**
     * 图片
     */
    IMAGE           (0x42),

    /**
     * 音频
     */
    AUDIO           (0x43),

    /**
     * 视频
     */
    VIDEO           (0x44),

    /**
     * 文件
     */
    FILE            (0x45),

    /**
     * 位置
     */
    LOCATION        (0x46),

    /**
     * 文本消息
     */
    TXT             (0x47),
    ;

    private int value = 0;

    private MessageType(int value) {
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String). Any unmatched code, such as 0, 5 or 0x48, returns
     * NOTIFICATION rather than null or an exception, so callers cannot tell an unknown code from
     * 1.
     */
    public static MessageType valueOf(int value) {
        switch (value) {
            case 1:
                return NOTIFICATION;

            case 2:
                return COMMAND;

            case 3:
                return USERDEF;

            case 4:
                return CONFIRM;

            default:
                break;

        }
        switch (value) {
            case 0x41:
                return WEBLINK;

            case 0x42:
                return IMAGE;

            case 0x43:
                return AUDIO;

            case 0x44:
                return VIDEO;

            case 0x45:
                return FILE;

            case 0x46:
                return LOCATION;

            case 0x47:
                return TXT;

            default:
                break;

        }

        return NOTIFICATION;
    }

    public int value() {
        return this.value;
    }

}
