/*
 * Checks the server for a newer app build, offers it to the user, downloads the package and starts
 * the system installer. checkVersion posts device and user details to the version/lastest API.
 * When the reply carries a download URI, it either hands the details to an UpdateCallback or, when
 * there is no callback, shows a dialog whose confirm button calls downloadApk. downloadApk keeps
 * one DownloadTask per manager, saves under a fixed file name in the APK directory, and on success
 * calls installApk. installApk reads that same file back. On newer systems it may first go through
 * requestInstallPermission, whose handlers either call installApk again or open the system
 * settings page.
 */
package com.neusoft.nmaf.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import com.zalteto.cflac.R;
import com.e.a.a.b.a;
import com.e.a.a.b;
import com.neusoft.androidlib.util.FileProviderUtils;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateManager {

    /**
     * Order of calls from checkVersion: onStart runs synchronously, then onUpdateAvailable,
     * onNoUpdate or onError runs from the response, and onFinish runs when the response handler
     * finishes.
     */
    public interface UpdateCallback{
        void onStart();
        void onNoUpdate();
        void onUpdateAvailable(String desc, String version, String downloadUri);
        void onFinish();
        void onError();
    }

    /**
     * Created on the first confirm and kept, so later confirms call start() on that same task.
     */
    DownloadTask downloadTask;
    private final String APK_FILE_NAME = "snap.apk";
    Activity activity;
    /**
     * Created lazily on the UI thread inside showUpdateDialog and kept for the life of this
     * manager.
     */
    MessageDialog updateDialog = null;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Without a callback, an available update goes straight to the dialog, while no-update and
     * error results show nothing.
     */
    public void checkUpdate(){
        checkVersion(false, null);
    }

    public void checkVersion(final boolean isForce, final UpdateCallback callback){
        if(callback != null){
            callback.onStart();
        }
        com.neusoft.nmaf.network.http.RequestParams params = new com.neusoft.nmaf.network.http.RequestParams();
        params.put("currentVersion", AppUtils.getAppVersion(getActivity()));
        params.put("deviceType", AppUtils.getDeviceType());
        params.put("osVersion", AppUtils.getSystemVersion());
        params.put("mobileMode", AppUtils.getDeviceModel());
        params.put("userId", UserProfileManager.getInstance().getUserId2());

        // The endpoint name is used exactly as written. The request is asynchronous, so
        // checkVersion returns before any callback other than onStart has run.
        HttpRequestUtils.postApi("version/lastest", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("snap_im", "" + response);
                try{
                    boolean hasNew = false;
                    JSONObject latestVersion = JsonUtils.getJSONObject(response, "version");
                    if(latestVersion != null){
                        String downloadUri = JsonUtils.getString(latestVersion, "downloadUri");
                        String version = JsonUtils.getString(latestVersion, "versionNum");
                        String updateInfo = JsonUtils.getString(latestVersion, "updateInfo");
                        // An update counts only when downloadUri is non-blank; versionNum and
                        // updateInfo alone do not, and a missing version object means no update.
                        if(StringUtils2.isNotEmpty(downloadUri)){
                            hasNew = true;
                            String desc = "";
                            if(StringUtils2.isEmpty(desc)){
                                // The message starts from the soft_update_default resource,
                                // formatted with the version; a non-blank updateInfo is added on a
                                // new line.
                                desc = getActivity().getString(R.string.soft_update_default, version);
                            }
                            if(!StringUtils2.isEmpty(updateInfo)){
                                desc += "\n" + updateInfo;
                            }

                            if(callback != null){
                                callback.onUpdateAvailable(desc, version, downloadUri);
                            }else{
                                showUpdateDialog(desc, downloadUri, isForce);
                            }
                        }
                    }

                    // hasNew stays false for a missing version object or a blank URI, and that is
                    // the only path to onNoUpdate.
                    if(!hasNew && callback != null){
                        callback.onNoUpdate();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    if(callback != null){
                        callback.onError();
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String error) {
                if(callback != null){
                    callback.onError();
                }
            }

            @Override
            public void onFinish() {
                if(callback != null){
                    callback.onFinish();
                }
            }
        });
    }

    public void showUpdateDialog(final String desc, final String apk, boolean isForce) {
        // The dialog is built and shown inside runOnUiThread, because the response handler that
        // calls this method may not run on the UI thread.
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (null == updateDialog) {
                    updateDialog = new MessageDialog(getActivity());
                    updateDialog.setTitle(R.string.soft_update_title);
                    updateDialog.setContent(desc);
                    updateDialog.setCancelable(false);
                }

                // The listener is set again on every call, so confirming downloads the apk URL
                // passed most recently.
                updateDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadApk(apk);
                    }
                });
                updateDialog.show();
            }
        });
    }

    private void downloadApk(String downloadUrl){
        if(downloadTask == null){
            // The update-loading flag is raised only when the task is first built, and both
            // outcomes of the download clear it.
            UserProfileManager.getInstance().setUpdateLoading(true);
            DownloadCallback downloadCallback = new DownloadCallback() {
                @Override
                public void onDownloadError(Exception urlAsyncError) {
                    UserProfileManager.getInstance().setUpdateLoading(false);
                    ToastUtils.showToastOnUiThread(getActivity(), "下载程序出错啦！");
                }

                @Override
                public void onDownloadSuccess(File apkFile) {
                    UserProfileManager.getInstance().setUpdateLoading(false);
                    // installApk looks the file up again by the fixed name instead of using
                    // apkFile, so the save directory and file name set below must match that
                    // lookup.
                    installApk();
                }
            };
            downloadCallback.setActivity(getActivity());
            downloadCallback.setSaveDir(AppUtils.getApkDir());
            downloadCallback.setFileName(APK_FILE_NAME);
            downloadCallback.setParams(new HashMap<String, String>());
            downloadCallback.setUrl(downloadUrl);
            downloadCallback.setTitle(getActivity().getString(R.string.soft_update_title_download));
            downloadTask = new DownloadTask(downloadCallback);
        }

        downloadTask.start();
    }

    /**
     * Returns silently when the package file is missing.
     */
    public void installApk(){
        File apk = new File(AppUtils.getApkDir(), APK_FILE_NAME);
        if (!apk.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            /**
             * 适配Android 8.0安装
             */
            if(android.os.Build.VERSION.SDK_INT >= 26
                    && SnapApplication.getInstance().getApplicationInfo().targetSdkVersion >= 26){
                // On API 26 and later with a target of 26 or more, installing needs the
                // unknown-sources permission. A failed check is treated as not granted, and a
                // confirm dialog is shown instead of the installer.
                boolean hasInstallPermission = false;
                try{
                    hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                if(!hasInstallPermission){
                    final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                    confirmDialog.setConfirmText(ResourceStringUtils.getString(R.string.permission_request_dlg_action));
                    confirmDialog.setCancelable(false);
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setContent(ResourceStringUtils.getString(R.string.unkonw_app_sources_tip));
                    confirmDialog.setOnConfirmListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        confirmDialog.dismiss();
                                        requestInstallPermission();
                                    }catch (Exception efx){
                                        efx.printStackTrace();
                                    }
                                }
                            });
                    confirmDialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                confirmDialog.dismiss();
                            }catch (Exception efx){
                                efx.printStackTrace();
                            }
                        }
                    });
                    if(!confirmDialog.isShowing()){
                        confirmDialog.show();
                    }
                    // Ends without installing; the install is tried again only through
                    // requestInstallPermission's handler.
                    return;
                }
            }
            Uri uri = FileProviderUtils.getUriForFile(getActivity(), apk);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(3);
        } else {
            Uri uri = Uri.parse("file://" + apk.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        getActivity().startActivity(intent);
    }

    /**
     * Called only from the API 26 branch of installApk, which keeps the RequiresApi contract. It
     * asks for REQUEST_INSTALL_PACKAGES. One handler calls installApk again; the other opens the
     * system screen for managing unknown app sources for this package, with request code 1017.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission() {
        b.u(getActivity()).e(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .a(new a() {
                    @Override
                    public void bA(int requestCode) {
                        installApk();
                    }

                    @Override
                    public void bB(int requestCode) {
                        Uri selfPackageUri = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
                        activity.startActivityForResult(intent, 1017);
                    }
                });
    }
}
