/*
 * Shared base for file-detail screens. It holds the file's metadata, share state and remote action
 * names, which subclasses fill in. It provides the local storage folders and the page-preview
 * flow. previewPages first asks the server how many pages the file has, then builds one thumbnail
 * URL per page and opens them all in an image pager. The preview folder is wiped when the activity
 * is destroyed, while downloaded files in its parent folder are kept.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.FileUtils2;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseFileDetailActivity extends NmafFragmentActivity {
    protected String fileId;
    protected String fileName;
    protected String userId;
    protected String fileSize;
    protected String ownerName;
    protected String uploadTime;
    protected String fileType;

    /**
     * Remote action appended to the file service base URL. The preview page URLs are built with
     * it, and FileDetailActivity passes it on as the download action.
     */
    protected String action = "download";
    protected String sourceType = "";
    protected String shareId;

    protected int pageCount = 0;

    protected Dialog loadingDialog = null;

    /**
     * When true, page URLs and downloads carry shareId, so shareId must be set before either runs.
     */
    protected boolean shareMode = false;

    /**
     * Preview images live in a subfolder of the download folder, so the delete in onDestroy leaves
     * downloaded files alone. The folder is created on demand, so callers get a path even on first
     * use.
     */
    protected File getPreviewDir(){
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/snap_im/file/preview/");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    protected File getFileDir(){
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/snap_im/file/");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    protected void onDestroy() {
        FileUtils2.deleteDirectory(getPreviewDir());
        super.onDestroy();
    }

    /**
     * pagesAction names only the page-count request. The pages themselves are fetched with the
     * action field, so the two calls can hit different endpoints under the same base URL.
     */
    public void previewPages(String pagesAction) {
        if (!NetworkUtils.isNetworkAvailable()){
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", fileId);
        String httpUrl;
        // The personal pan source uses the personal file base URL; every other source, including
        // the empty default, goes to the mirror URL.
        if(sourceType.equals(PanHelper.PERSONAL_PAN)){
            httpUrl = UrlBuilder.getPfileUrl()+pagesAction;
        }else{
            httpUrl = UrlBuilder.getMirrorFileUrl()+pagesAction;
        }
        HttpRequestUtils.sendGet(httpUrl, params,
            new JsonResponseHandler(){
                @Override
                public void onStart() {
                    showLoading();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    hideLoading();
                    String code = JsonUtils.getString(response,"code");
                    String msg = JsonUtils.getString(response,"msg");
                    if(StringUtils2.equals(code, "0")) {
                        // A missing pages value gives 0, which still opens the pager, but with an
                        // empty URL array.
                        pageCount = JsonUtils.getInt(response,"pages",0);
                        String pageUrlBase;
                        if(sourceType.equals(PanHelper.PERSONAL_PAN)){
                            pageUrlBase = UrlBuilder.getPfileUrl()+action;
                        }else{
                            pageUrlBase = UrlBuilder.getMirrorFileUrl()+action;
                        }
                        List<String> pageUrls = new ArrayList<String>();
                        // Pages are zero-based: pages=3 yields page=0, page=1 and page=2, each
                        // with thumbnail=1 and the userId value as id.
                        for (int i = 0; i < pageCount; i++) {
                            String url = pageUrlBase + "?id="+ userId + "&thumbnail=1" + "&page=" + i;
                            if(shareMode){
                                url = pageUrlBase + "?id="+ userId + "&thumbnail=1" + "&page=" + i + "&shareId="+shareId;
                            }
                            pageUrls.add(url);
                        }
                        String[] urls = pageUrls.toArray(new String[pageUrls.size()]);
                        Intent intent = new Intent(BaseFileDetailActivity.this, ImagePagerActivity.class);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("position", 0);
                        startActivity(intent);
                    }else{
                        ToastUtils.showToastOnUiThread(getActivity(), msg);
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), "预览失败");
                }
            });
    }
}
