/*
 * Callback contract that hands back the chosen cloud-disk files together with the activities
 * opened during the selection.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Activity;

import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * 网盘选文件的结果回调，由PanHelper.notifyFileList调用。
 * activities为选文件过程中打开的网盘页面，处理完后由回调方关闭。
 */
public interface FileListCallback {

    void deliverResults(List<FileVO> files, List<Activity> activities);
}
