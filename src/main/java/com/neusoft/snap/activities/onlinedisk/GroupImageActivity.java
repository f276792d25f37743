/*
 * Lists the images shared in a group or a one-to-one chat, with one list per day and
 * pull-to-refresh. onCreate reads the contact ids and the type from the intent. initView binds the
 * views, context and loading dialog. setRefreshListener ties the pull gesture to
 * loadImages(false), and onCreate runs the first loadImages(true) with the loading dialog. Each
 * successful response is parsed into ImageVO objects, sorted newest day first, split by
 * groupImagesByDate into per-day lists and handed to a fresh GroupImageAdapter. The type extra
 * picks both the title and the endpoint, so it must be present; a value of "group" means group
 * images and any other value means single-chat images.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.GroupImageAdapter;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业或者群组中的图片列表
 */
public class GroupImageActivity extends NmafFragmentActivity {

    /**
     * Used as the request contact only when type is "group"; targetUserId is used otherwise.
     */
    private String groupId;
    private String targetUserId;
    private PullToRefreshListViewGai listView;
    /**
     * Replaced by a new adapter on every successful load, the first one and each refresh.
     */
    private GroupImageAdapter adapter;
    private String type;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle) */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk);

        targetUserId = this.getIntent().getStringExtra("targetUserId");
        groupId = this.getIntent().getStringExtra("groupId");
        type = this.getIntent().getStringExtra("type");

        // initView creates listView, mContext and loadingDialog, which setRefreshListener and
        // loadImages use, so it must run first.
        initView();
        setRefreshListener();

        loadImages(true);
    }

    /** 
     * 按照日期进行分组操作 
     */
    private void groupImagesByDate(List<ImageVO> list, boolean isFirstLoad) {
        ArrayList<ArrayList<ImageVO>> result = new ArrayList<ArrayList<ImageVO>>();
        // Each key is a one-entry HashMap holding the day string. Map equality compares contents,
        // so two images from the same day find the same list. LinkedHashMap keeps days in
        // first-seen order.
        Map<Map<String, String>, ArrayList<ImageVO>> timeMapList = new LinkedHashMap<Map<String, String>, ArrayList<ImageVO>>();
        for (ImageVO image : list) {

            Map<String, String> timeMap = new HashMap<String, String>();
            // The date is built in loadImages with the pattern "yyyy-MM-dd", which is exactly 10
            // characters, so this is the whole day string; a shorter date would throw, and the
            // catch in loadImages would take it.
            String timesString = image.getDate().substring(0, 10);
            timeMap.put("uploadTime", timesString);
            if (timeMapList.containsKey(timeMap)) {
                List<ImageVO> tempList = timeMapList.get(timeMap);
                tempList.add(image);
            }
            else {
                ArrayList<ImageVO> tempList = new ArrayList<ImageVO>();
                tempList.add(image);
                timeMapList.put(timeMap, tempList);
            }
        }
        Set<Map<String, String>> timeSet = timeMapList.keySet();

        // Because the input is already sorted newest day first, the groups come out newest day
        // first. For example, images a and b from one day followed by c from an earlier day give
        // [[a, b], [c]].
        for (Map<String, String> timeMap : timeSet) {
            result.add(timeMapList.get(timeMap));
        }
        // 刷新时分组是新建的，适配器随之换新
        adapter = new GroupImageAdapter(result, this);
        listView.setAdapter(adapter);
    }

    /** 
     * 初始化页面信息 
     */
    private void initView() {
        // 隐藏搜索框
        findViewById(R.id.search_layout).setVisibility(View.GONE);
        findViewById(R.id.group_layout).setBackgroundColor(this.getResources().getColor(R.color.pan_group_image_gridview));
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        if (type.equals("group")) {
            titleBar.setTitle(this.getResources().getString(R.string.share_group_image));
        }
        else {
            titleBar.setTitle(this.getResources().getString(R.string.share_image));
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            // 标题后退
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // showDialog is reachable only through this right title-bar button.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        titleBar.hideRightLayout();
        mContext = this;

        // 初始化加载动画
        loadingDialog = new LoadingDialog(this);

        listView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout operate = (LinearLayout) findViewById(R.id.operate);
        operate.setVisibility(View.GONE);
    }

    /** 
     * 设置刷新事件 
     */
    private void setRefreshListener() {

        listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //异步加载下拉刷新的数据
                loadImages(false);
            }
        });
    }

    /** 
     * 返回
     */
    private void goBack() {
        finish();
    }

    /** 
     * 显示对话框 
     */
    private void showDialog() {
        // The file option opens UploadLocalFileActivity with pathId "0"; the picture option only
        // closes the dialog.
        final Dialog mDialog = new Dialog(this, R.style.TipDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_pan_upload);
        RelativeLayout upload_pic = (RelativeLayout) mDialog.findViewById(R.id.pan_upload_pic);
        RelativeLayout upload_file = (RelativeLayout) mDialog.findViewById(R.id.pan_upload_file);
        upload_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent();
                // FLAG_ACTIVITY_CLEAR_TOP: if that activity is already in the task, the activities
                // above it are finished instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pathId", "0");
                intent.setClass(mContext, UploadLocalFileActivity.class);
                startActivity(intent);
            }
        });
        upload_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private Context mContext;
    /**
     * Created in initView; loadImages shows it in onStart only for the first load and dismisses it
     * in every onFinish.
     */
    private Dialog loadingDialog = null;

    /**
     * One image entry from the response. time is the raw value from the JSON, and date is the
     * "yyyy-MM-dd" string derived from it, which drives both sorting and grouping. Sizes are kept
     * as the strings JsonUtils returns.
     */
    public class ImageVO implements Serializable, Comparable<ImageVO> {

        String id;

        String name;

        long time;

        String from;

        String ext;

        String imageWidth;

        String imageHeight;

        String mthumbnailWidth;

        String mthumbnailHeight;

        String date;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public int compareTo(ImageVO another) {
            // If either date is null the result is 1, whichever side it is on.
            if (another.getDate() == null || ImageVO.this.getDate() == null) {
                return 1;
            }
            // Comparing another to this reverses the order, so later days come first. "yyyy-MM-dd"
            // strings compare character by character in date order. Images from the same day
            // compare equal, and since Collections.sort is stable they keep the order of the
            // response.
            return another.getDate().compareTo(ImageVO.this.getDate());
        }

        /** 
         * @return ext 
         */
        public String getExt() {
            return ext;
        }

        /** 
         * @param ext 要设置的 ext 
         */
        public void setExt(String ext) {
            this.ext = ext;
        }

        /** 
         * @return from 
         */
        public String getFrom() {
            return from;
        }

        /** 
         * @param from 要设置的 from 
         */
        public void setFrom(String from) {
            this.from = from;
        }

        /** 
         * @return imageWidth 
         */
        public String getImageWidth() {
            return imageWidth;
        }

        /** 
         * @param imageWidth 要设置的 imageWidth 
         */
        public void setImageWidth(String imageWidth) {
            this.imageWidth = imageWidth;
        }

        /** 
         * @return imageHeight 
         */
        public String getImageHeight() {
            return imageHeight;
        }

        /** 
         * @param imageHeight 要设置的 imageHeight 
         */
        public void setImageHeight(String imageHeight) {
            this.imageHeight = imageHeight;
        }

        /** 
         * @return mthumbnailWidth 
         */
        public String getMthumbnailWidth() {
            return mthumbnailWidth;
        }

        /** 
         * @param mthumbnailWidth 要设置的 mthumbnailWidth 
         */
        public void setMthumbnailWidth(String mthumbnailWidth) {
            this.mthumbnailWidth = mthumbnailWidth;
        }

        /** 
         * @return mthumbnailHeight 
         */
        public String getMthumbnailHeight() {
            return mthumbnailHeight;
        }

        /** 
         * @param mthumbnailHeight 要设置的 mthumbnailHeight 
         */
        public void setMthumbnailHeight(String mthumbnailHeight) {
            this.mthumbnailHeight = mthumbnailHeight;
        }

        /** 
         * @return name 
         */
        public String getName() {
            return name;
        }

        /** 
         * @param name 要设置的 name 
         */
        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * showLoading is true for the first load, which shows the dialog, and false for a pull
     * refresh, where onRefreshComplete has to end the list's refreshing state.
     */
    private void loadImages(final boolean showLoading) {

        if (!NetworkUtils.isNetworkAvailable()) {
            // With no network no request is made, but a refresh is still completed so the list
            // doesn't stay stuck refreshing.
            if (!showLoading) {
                listView.onRefreshComplete();
            }
            Toast.makeText(mContext, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        String url;
        if (type.equals("group")) {
            url = UrlBuilder.getApiUrl() + "mobile/record/group/images";
            params.put("contact", groupId);
            // Both endpoints take the contact id and the cursor "now"; only the path and the id
            // differ by type.
            params.put("cursor", "now");
        }
        else {
            url = UrlBuilder.getApiUrl() + "mobile/record/single/images";
            params.put("contact", targetUserId);
            params.put("cursor", "now");
        }
        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                if (showLoading) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String code = response.getString("code");
                    // code is compared as the string "0". msg is read before that check, so a
                    // response without msg goes to the catch and nothing is shown.
                    String msg = response.getString("msg");
                    if ("0".equals(code)) {
                        JSONArray array = JsonUtils.getJSONArray(response, "result");
                        List<ImageVO> datas = new ArrayList<ImageVO>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            ImageVO vo = new ImageVO();
                            vo.setId(JsonUtils.getString(jsonObject, "id"));
                            vo.setName(JsonUtils.getString(jsonObject, "name"));
                            vo.setFrom(JsonUtils.getString(jsonObject, "from"));
                            vo.setImageWidth(JsonUtils.getString(jsonObject, "imageWidth"));
                            vo.setImageHeight(JsonUtils.getString(jsonObject, "imageHeight"));
                            vo.setMthumbnailHeight(JsonUtils.getString(jsonObject, "mthumbnailHeight"));
                            vo.setMthumbnailWidth(JsonUtils.getString(jsonObject, "mthumbnailWidth"));
                            vo.setTime(JsonUtils.getLong(jsonObject, "time"));
                            // The day string is derived from time, so grouping depends only on the
                            // time field of each entry.
                            vo.setDate(StringListUtils.formatDate(vo.getTime(), "yyyy-MM-dd"));
                            datas.add(vo);
                        }
                        // 按照日期进行排序
                        Collections.sort(datas);
                        groupImagesByDate(datas, showLoading);
                    }
                    else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // The dialog is dismissed whether or not it was shown, and a pull refresh is
                // marked complete here.
                loadingDialog.dismiss();
                if (!showLoading) {
                    listView.onRefreshComplete();
                }
            }
        });
    }
}
