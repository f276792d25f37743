/*
 * Declares the callbacks MovePresenter uses to give the move screen a listing and error text.
 */
package com.neusoft.snap.onlinedisk.move;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

public interface MoveFileContract {
  interface MoveView extends BaseView {
    void showFiles(List<FileVO> result);

    void showMessage(String msg);
  }

}
