/*
 * Holder class with no behaviour, declaring only the OnForwardListener callback interface.
 */
package com.neusoft.libuicustom;

/**
 * 分享面板的回调定义（“转发给联系人”入口由调用方实现）
 */
public class ShareDialog {

    public interface OnForwardListener {
        void onForward();
    }
}
