/*
 * Declares what MultiSelectPresenter calls on the multi-select screen. The calls push the list and
 * selection, show errors, close the page, switch the select-all label and enable or disable move
 * and delete.
 */
package com.neusoft.snap.onlinedisk.multiselect;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

public interface MultiSelectContract {
  interface MultiSelectView extends BaseView {
    void showMessage(String message);

    void updateSelection(List<FileVO> mList, List<FileVO> selectedFiles);

    void closePage();

    void setRightTextDeselectAll();

    void setRightTextSelectAll();

    void enableActions();

    void disableActions();
  }

}
