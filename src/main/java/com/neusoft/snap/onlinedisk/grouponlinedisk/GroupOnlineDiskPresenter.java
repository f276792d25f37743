/*
 * Presenter for the group shared-files screen, with no state and a no-op cancel.
 */
package com.neusoft.snap.onlinedisk.grouponlinedisk;

import com.neusoft.androidlib.mvp.BasePresenter;

/**
  * Description: 群共享文件界面Presenter
  *
  */
public class GroupOnlineDiskPresenter extends BasePresenter<Object> {
    @Override
    public void cancel() {

    }
}
