/*
 * Declares the callbacks RenamePresenter uses to report a rename result to ReNameActivity, which
 * implements RenameView.
 */
package com.neusoft.snap.onlinedisk.rename;

import com.neusoft.androidlib.mvp.BaseView;

public interface RenameContract {
    interface RenameView extends BaseView {
        /**
         * 展示异常信息
         * @param message
         */
        void showError(String message);

        /**
         * 重命名成功
         */
        void onRenameSuccess();
    }
}
