/*
 * Shows a web page in the Cordova web view and adds a title-bar button that opens a ShareWebDialog
 * for that page. gotoActivity builds the launching intent. onCreate creates the dialog, hands it
 * the web view and loads the URL. initCordovaWebView keeps the dialog pointed at the web view
 * whenever that view is rebuilt.
 */
package com.neusoft.snap.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.snap.cordova.CordovaWebViewActivity;
import com.neusoft.snap.utils.dialog.ShareWebDialog;

/**
 * App下载页面 Activity
 */
public class AppDownLoadActivity extends CordovaWebViewActivity{

    private ShareWebDialog appDownloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appDownloadDialog = new ShareWebDialog();
        // initCordovaWebView ran in super.onCreate, before the dialog existed
        appDownloadDialog.setWebView(mSystemWebView);

        loadUrl(mUrl);
        titleBar.getRightLayout().setVisibility(View.VISIBLE);
        titleBar.getRightImage().setImageResource(R.drawable.ticon_chat_add_group);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps a repeated tap from showing the dialog fragment again while it is already
                // attached.
                if(!appDownloadDialog.isAdded()){
                    appDownloadDialog.show(getSupportFragmentManager(),
                        "app_download");
                }
            }
        });
    }

    @Override
    protected void initCordovaWebView() {
        super.initCordovaWebView();
        // The field is still null on the call made from super.onCreate; any later call hands the
        // existing dialog the newly created web view.
        if(appDownloadDialog!=null){
            appDownloadDialog.setWebView(mSystemWebView);
        }
    }

    public static void gotoActivity(Context context, String url, String title){
        Intent intent = new Intent(context, AppDownLoadActivity.class);
        intent.putExtra("H5_URL",url);
        intent.putExtra("H5_TITLE",title);
        // H5_TITLE_FIX_FLAG is set only when a title is given; with a null or empty title the
        // extra is absent.
        if(!TextUtils.isEmpty(title)){
            intent.putExtra("H5_TITLE_FIX_FLAG", true);
        }
        context.startActivity(intent);
    }
}
