// Stand-in for the QQ open SDK (share service; plain stand-in): the answer to a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
