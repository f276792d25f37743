/*
 * Loads a folder listing for the move screen and sends move requests through
 * OnlineDiskServiceImpl. The service answers through callbacks, and the callbacks that touch the
 * view check first that a view is still attached. The refresh flag passes through unchanged so the
 * view closes the indicator it opened.
 */
package com.neusoft.snap.onlinedisk.move;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.service.OnlineDiskService;
import com.neusoft.snap.onlinedisk.service.OnlineDiskServiceImpl;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * Description: 移动界面Presenter（从文件列表到移动页面）
 * 
 */
public class MovePresenter extends BasePresenter<MoveFileContract.MoveView> {

  OnlineDiskService fileRepository = new OnlineDiskServiceImpl();

  public void loadFiles(String onlineDiskType, String id, String chatType, String groupId,
      String createUserId, String currentId, final boolean refresh) {

    if (!isViewAttached()) {
      return;
    }

    getView().setLoading(refresh);

    fileRepository.listDirectory(onlineDiskType, id, chatType, groupId, createUserId, currentId,
        new OnlineDiskService.DirectoryListCallback() {
          @Override
          public void onDirectoryLoaded(List<FileVO> fileList, List<String> dirPathList,
              long extraCount, long size) {
            if (!isViewAttached()) {
              return;
            }

            getView().showFiles(fileList);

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

  /**
   * The request is sent even when no view is attached. On success only the FileIconUtils cache and
   * current path are touched, not the view. An error is shown as a message when a view is present.
   */
  public void moveFiles(String onlineDiskType, String targetId, List<FileVO> selectedFiles) {

    fileRepository.moveFiles(onlineDiskType, targetId, selectedFiles,
        new OnlineDiskService.OperationCallback() {
          @Override
          public void onSuccess() {

            FileIconUtils.refreshFileCache();
            String currentPath = FileIconUtils.getCurrentPath();

            FileIconUtils.setCurrentPath(currentPath);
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
