/*
 * Holds the current folder's files and the selected subset, and drives the multi-select screen
 * through MultiSelectView. Selection changes update selectedFiles first, then push both lists to
 * the view and enable actions only while something is selected. loadFiles replaces mList with the
 * service result but keeps the selection. deleteSelected sends the selection to the service and
 * closes the page on success.
 */
package com.neusoft.snap.onlinedisk.multiselect;

import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.service.OnlineDiskService;
import com.neusoft.snap.onlinedisk.service.OnlineDiskServiceImpl;
import com.neusoft.snap.onlinedisk.util.ErrorCode;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 文件多选界面Presenter
 * 
 */
public class MultiSelectPresenter extends BasePresenter<MultiSelectContract.MultiSelectView> {

  /**
   * Current folder contents. It is replaced by setFileList or a completed load, and sortFiles
   * reorders it in place.
   */
  private List<FileVO> mList = new ArrayList<FileVO>();
  /**
   * Kept across reloads. After loadFiles a file here is only marked if equals matches it in the
   * new list.
   */
  private List<FileVO> selectedFiles = new ArrayList<FileVO>();

  /**
   * Tracks only the select-all button. Single-row toggles leave it unchanged.
   */
  private boolean allSelected = false;

  private OnlineDiskServiceImpl fileRepository = new OnlineDiskServiceImpl();

  public List<FileVO> getFileList() {
    return mList;
  }

  public List<FileVO> getSelectedFiles() {
    return selectedFiles;
  }

  public void setFileList(List<FileVO> list) {
    this.mList = list;
  }

  /**
   * Changes the selection even without a view, so the state stays current. For example, with [A,
   * B] selected, toggling A leaves [B] and actions stay enabled. Toggling B then empties the list
   * and disables them.
   */
  public void toggleSelection(FileVO fileVO) {
    if (selectedFiles.contains(fileVO)) {
      selectedFiles.remove(fileVO);
    } else {
      selectedFiles.add(fileVO);
    }

    if (!isViewAttached()) {
      return;
    }

    getView().updateSelection(mList, selectedFiles);

    if (selectedFiles.isEmpty()) {

      getView().disableActions();
    } else {

      getView().enableActions();
    }
  }

  public void toggleSelectAll() {

    if (!isViewAttached()) {
      return;
    }

    // Returns before flipping when no view is attached, so the flag and the label stay in step.
    allSelected = !allSelected;

    if (!allSelected) {
      selectedFiles.clear();
      getView().setRightTextSelectAll();

      getView().disableActions();
      getView().updateSelection(mList, selectedFiles);
    } else {
      // Clearing first keeps addAll from adding files twice, for example when some were already
      // selected.
      selectedFiles.clear();
      selectedFiles.addAll(mList);
      getView().setRightTextDeselectAll();

      getView().enableActions();
      getView().updateSelection(mList, selectedFiles);
    }

  }

  /**
   * Sorts the given list in place but redraws with mList. The activity passes getFileList(), so
   * the two are the same list. An unknown order leaves the list as it was but still redraws.
   */
  public void sortFiles(List<FileVO> fileList, String order) {
    if (fileList == null) {
      return;
    }

    if (TextUtils.equals(ErrorCode.SORT_DESC, order)) {

      Collections.sort(fileList, new ErrorCode.DescComparator());
    } else if (TextUtils.equals(ErrorCode.SORT_ASC, order)) {

      Collections.sort(fileList, new ErrorCode.AscComparator());
    }

    if (!isViewAttached()) {
      return;
    }

    getView().updateSelection(mList, selectedFiles);
  }

  public void loadFiles(String dir, String id, String chatType, String groupId, String createUserId, String currentId,
      final boolean refresh) {

    if (!isViewAttached()) {
      return;
    }

    getView().setLoading(refresh);

    fileRepository.listDirectory(dir, id, chatType, groupId, createUserId, currentId,
        new OnlineDiskService.DirectoryListCallback() {
          @Override
          public void onDirectoryLoaded(List<FileVO> fileList, List<String> dirPathList,
              long extraCount, long size) {
            if (!isViewAttached()) {
              return;
            }

            // The new list replaces the old one, while selectedFiles stays as it was.
            mList = fileList;

            getView().updateSelection(mList, selectedFiles);

            getView().finishLoading(refresh);
          }

          @Override
          public void onError(String errorCode) {
            if (!isViewAttached()) {
              return;
            }

            // On failure only the loading indicator stops. No message is shown.
            getView().finishLoading(refresh);
          }
        });
  }

  public void deleteSelected(String dir) {

    // An empty selection sends no request.
    if (selectedFiles == null || selectedFiles.isEmpty()) {
      return;
    }

    fileRepository.deleteFiles(dir,selectedFiles, new OnlineDiskService.OperationCallback() {
      @Override
      public void onSuccess() {

        // Runs before the attached check, so FileIconUtils is told about the delete even after
        // this page is gone.
        FileIconUtils.notifyFilesDeleted();

        if (!isViewAttached()) {
          return;
        }

        getView().closePage();
      }



      @Override
      public void onError(String exception) {
        if (!isViewAttached()) {
          return;
        }

        getView().showMessage(exception);
      }
    });
  }

  @Override
  public void cancel() {

  }
}
