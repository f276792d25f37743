/*
 * Forwards a rename request to OnlineDiskServiceImpl and relays its callback to the attached
 * RenameView, where success closes the screen and an error shows a message.
 */
package com.neusoft.snap.onlinedisk.rename;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.service.OnlineDiskService;
import com.neusoft.snap.onlinedisk.service.OnlineDiskServiceImpl;
import com.neusoft.snap.vo.FileVO;

public class RenamePresenter extends BasePresenter<RenameContract.RenameView> {

    OnlineDiskService operation = new OnlineDiskServiceImpl();

    @Override
    public void cancel() {
    }

    public void renameFile(String diskType, FileVO file, String newFileName) {
        operation.renameFile(diskType, file, newFileName, new OnlineDiskService.OperationCallback() {
            @Override
            public void onSuccess() {
                // The callback may arrive after the view is detached; the isViewAttached check
                // then drops the result instead of calling a missing view.
                if(isViewAttached()) {
                    RenamePresenter.this.getView().onRenameSuccess();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if(isViewAttached()) {
                    RenamePresenter.this.getView().showError(errorMsg);
                }
            }
        });
    }
}
