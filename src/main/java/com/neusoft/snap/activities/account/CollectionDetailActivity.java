/*
 * Shows one saved item passed in the intent extra COLLECTION_DETAIL and lets the user open,
 * forward, annotate or delete it. initData reads the item, fills the sender header through
 * bindCollection and picks which content views to show from collectType; the same collectType then
 * steers onClick, the action menu and sendToFriend. initData must run before initListener, because
 * the voice player it creates only gets its playback callback if it already exists. Remark edits
 * go out to EditInfoActivity and come back through onActivityResult, while a successful delete
 * broadcasts EditCollectRemark and closes the screen.
 */
package com.neusoft.snap.activities.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.ActionSheetDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.onlinedisk.detail.NetFileDetailActivity;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ProximityAudioPlayer;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收藏详情主界面
 */
public class CollectionDetailActivity extends NmafFragmentActivity implements View.OnClickListener {

    private SnapTitleBar titleBar;
    private ImageView headImage;
    private TextView titleText;
    private TextView positionText;
    private TextView deptText;
    private TextView timeText;
    private TextView remarkText;

    private TextView textContent;
    private RelativeLayout fileLayout;
    private RelativeLayout userInfoLayout;
    private ImageView fileIcon;
    private TextView fileTopText;
    private TextView fileBottomText;
    private TextView webUrlText;
    private ImageView imageContent;

    //h5 app
    private String h5Url;

    // image loader
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;


    /**
     * Item read from the intent; when the extra is missing it is null, initData leaves every view
     * at its layout default and most actions return early.
     */
    private CollectionResponse collection;

    /**
     * Copied from collection in initData, so it stays 0 when no item was passed; every type branch
     * in this class compares against it.
     */
    private int collectType;

    /**
     * Created only when an item is present, so each use checks it for null.
     */
    private ProximityAudioPlayer voicePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);
        initView();
        initData();
        initListener();
    }

    private void initData() {
        // Empty or failed image loads fall back to the web-url icon; RGB_565 uses two bytes per
        // pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.item_collection_web_url)
            .showImageOnFail(R.drawable.item_collection_web_url)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

        collection = (CollectionResponse) getIntent().getSerializableExtra("COLLECTION_DETAIL");
        if (collection != null) {
            voicePlayer = ProximityAudioPlayer.getInstance(this);
            voicePlayer.setMessageFile(collection.msgFileBean);
            // The target is the other party of the conversation, chosen by getTargetId.
            voicePlayer.setTargetId(getTargetId(collection));
            bindCollection(collection);

            collectType = collection.collectType;
            if (0 == collectType) { //文本
                textContent.setVisibility(View.VISIBLE);
                fileLayout.setVisibility(View.GONE);
                imageContent.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(collection.textMsg)) {
                    textContent.setText(collection.textMsg);
                }
            } else if (7 == collectType) { //公众号文章
                fileLayout.setVisibility(View.VISIBLE);
                imageContent.setVisibility(View.GONE);
                // The article avatar is turned into a fetchable address by UrlBuilder, whereas the
                // link avatar below is used as given.
                imageLoader.displayImage( UrlBuilder.getImageObtainUrl(collection.articleVO.getAvatar()), fileIcon, imageOptions);
                fileTopText.setText(collection.articleVO.getTitle());
                fileBottomText.setText(collection.articleVO.getBrief());
            } else if (6 == collectType) { //链接收藏
                fileLayout.setVisibility(View.VISIBLE);
                webUrlText.setVisibility(View.VISIBLE);
                imageContent.setVisibility(View.GONE);
                // The stored message JSON is parsed here; if it yields null the layout stays
                // visible with empty texts.
                ReceivedMessageBaseBean msgBaseBean = JsonUtils.fromJson(collection.message, ReceivedMessageBaseBean.class);
                if (msgBaseBean != null) {
                    ReceivedMessageMsgJsonBean msgJsonBean = msgBaseBean.getMsgJson();
                    fileTopText.setText(msgJsonBean.title);
                    fileBottomText.setText(msgBaseBean.getMsg());
                    webUrlText.setText(msgJsonBean.description);
                    imageLoader.displayImage(msgJsonBean.avatar, fileIcon, imageOptions);
                }
            } else if (8 == collectType) {
                try {
                    userInfoLayout.setVisibility(View.GONE);
                    imageContent.setVisibility(View.GONE);
                    fileBottomText.setVisibility(View.GONE);
                    fileLayout.setVisibility(View.VISIBLE);
                    webUrlText.setVisibility(View.VISIBLE);
                    // For this type the message is a JSON object whose title is shown and whose id
                    // serves as the page address; a parse error leaves the views toggled above but
                    // with empty text.
                    JSONObject h5Info = new JSONObject(collection.message);
                    //title
                    fileTopText.setText(h5Info.getString("title"));
                    //h5Url
                    h5Url = h5Info.getString("id");
                    //weburl
                    webUrlText.setText(h5Url);
                    webUrlText.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
                    fileIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_collection_web_url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The remaining types need the attached file; without it the content views keep
                // their layout defaults.
                ReceivedMessageFileBean messageFile = collection.msgFileBean;
                if (messageFile != null) {
                    textContent.setVisibility(View.GONE);

                    if (1 == collectType) { //图片
                        fileLayout.setVisibility(View.GONE);
                        imageContent.setVisibility(View.VISIBLE);
                        // The full-size path goes into the tag for the preview opened in onClick,
                        // while only the thumbnail is loaded here.
                        imageContent.setTag(messageFile.getRealPath());
                        imageLoader.displayImage(messageFile.getThumbnailPath(), imageContent, imageOptions);
                    } else if (3 == collectType) { //文件
                        fileLayout.setVisibility(View.VISIBLE);
                        imageContent.setVisibility(View.GONE);
                        fileIcon.setImageResource(R.drawable.item_collection_file);
                        // The file name is wrapped in two delimiter characters and the size below
                        // is formatted by AppUtils.
                        String secondText = "\u300A" + messageFile.getName()+ "\u300B";
                        fileTopText.setText(secondText);
                        fileBottomText.setText(AppUtils.formatFileSize(messageFile.getSize()));
                    } else if (4 == collectType) { //语音
                        fileLayout.setVisibility(View.VISIBLE);
                        imageContent.setVisibility(View.GONE);
                        fileIcon.setImageResource(R.drawable.item_collection_voice);
                        fileTopText.setText(R.string.voice);
                        // The duration is the seconds value followed by a double quote mark, so 12
                        // is shown as 12".
                        String secondText = messageFile.getSecond() + "\"";
                        fileBottomText.setText(secondText);
                    }
                }
            }
        }
    }

    //targetId
    private String getTargetId(CollectionResponse collectionDetail) {
        // Picks the other party: when the current user's id equals the recipient, the sender is
        // returned, otherwise the recipient; e.g. a message received by the current user yields
        // its sender.
        String recipient = collectionDetail.recipient;
        if (TextUtils.equals(UserProfileManager.getInstance().getUserId2(), recipient)) {
            return collectionDetail.sender;
        }
        return recipient;
    }

    //绑定收藏
    private void bindCollection(CollectionResponse collection) {
        String userAvatarUrl;
        String userTitle;
        String userPosition;

        // Public account articles show the account avatar and the introduce text; every other type
        // shows the sender's avatar and the group name plus position.
        if (TextUtils.equals(collection.type,"public_account_article")) {
            userAvatarUrl = UrlBuilder.getUserAvatarMiddleUrl(collection.articleVO.getPubAccountAvatar());
            userTitle = collection.senderName;
            userPosition = collection.introduce;
        } else {
            userAvatarUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(collection.sender);
            userTitle = collection.senderName;
            //群聊名称
            String chatName = TextUtils.isEmpty(collection.discussionGroupName) ? "": collection.discussionGroupName;
            // The space is always added, so with no group name and position Engineer the line
            // reads as a leading space followed by Engineer.
            userPosition = chatName + " ";
            //职位
            userPosition = userPosition + collection.senderPosition;
            if (!TextUtils.isEmpty(collection.senderDept)) {
                deptText.setText(collection.senderDept);
            }
        }

        imageLoader.displayImage(userAvatarUrl, headImage, imageOptions);
        titleText.setText(userTitle);
        positionText.setText(userPosition);

        //时间
        String timeStr = getString(R.string.collectionFrom) + DateUtils.formatMillis(collection.time, "yyyy年MM月dd日");
        timeText.setText(timeStr);

        //备注
        if (collection.remarks != null && collection.remarks.size() > 0 && !TextUtils.isEmpty(collection.remarks.get(0))) {
            // Only the first remark is shown, with the prefix added; with no remark the layout's
            // own text stays.
            remarkText.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
            String remarkStr = "备注：" + collection.remarks.get(0);
            remarkText.setText(remarkStr);
        }
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu offered depends on collectType, see showOptionsMenu.
                showOptionsMenu();
            }
        });
        // These three views share onClick, which tells them apart by view id.
        remarkText.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        imageContent.setOnClickListener(this);
        //播放监听
        if (voicePlayer != null) voicePlayer.setListener(new ProximityAudioPlayer.PlayCallback() {
            @Override
            public void onPlayStart() { //播放开始
                // Swaps the icon for the chat voice animation and starts it; onPlayComplete casts
                // the icon drawable back to AnimationDrawable, so it relies on this having run
                // first.
                fileIcon.setImageResource(R.drawable.anim_chat_voice_left);
                AnimationDrawable animationDrawable = (AnimationDrawable) fileIcon.getDrawable();
                animationDrawable.start();
            }

            @Override
            public void onPlayComplete() { //播放停止
                AnimationDrawable animationDrawable = (AnimationDrawable) fileIcon.getDrawable();
                animationDrawable.stop();
                fileIcon.setImageResource(R.drawable.item_collection_voice);
            }

            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadSuccess() {
            }
        });

    }

    private void showOptionsMenu() {
        //当收藏为语音和H5应用时
        if (collectType == 4 || collectType == 8) {
            // Voice items (4) and H5 items (8) get the menu without the forward entry.
            showLimitedMenu();
        } else {
            showFullMenu();
        }
    }

    //转发给好友
    private void sendToFriend() {
        if (collection == null){
            return;
        }
        try {
            // Every branch depends on this parse, so a message that is not a JSON object ends the
            // forward with only a logged error.
            JSONObject jsonObject = new JSONObject(collection.message);
            ReceivedMessageBodyBean rmbb = new ReceivedMessageBodyBean();
            ReceivedMessageBaseBean b = new ReceivedMessageBaseBean();
            ReceivedMessageFileBean messageFile = null;
            if (0 == collectType) {//文本
                // Text is forwarded as the message's msg with an empty file object whose from is
                // an empty string.
                b.setMsg(jsonObject.getString("msg"));
                messageFile = new ReceivedMessageFileBean();
                messageFile.setFrom("");
            } else if (1 == collectType || 4 == collectType || 3 == collectType) {//图片、语音、文件
                // For image, voice and file the file object is re-read from the message's file
                // field rather than taken from msgFileBean.
                messageFile = JsonUtils.fromJson(jsonObject.get("file").toString(), ReceivedMessageFileBean.class);
                b.setMsg(jsonObject.getString("msg"));
            } else if (7 == collectType) { //公众号文章
                messageFile = new ReceivedMessageFileBean();
                messageFile.setFrom("public_account_article");
                // Articles carry the serialized article object as the file content, marked by the
                // from value.
                messageFile.setContent(JsonUtils.toJson2(collection.articleVO));
            } else if (6 == collectType) { // 链接收藏
                messageFile = new ReceivedMessageFileBean();
                // Link messages replace the empty base bean with the parsed message; a null parse
                // skips the forward below.
                b = JsonUtils.fromJson(collection.message, ReceivedMessageBaseBean.class);
            }

            // Types outside 0, 1, 3, 4, 6 and 7 leave messageFile null, so nothing is forwarded.
            if (b != null && messageFile != null) { //把文件信息封装到消息里
                b.setFmfb(messageFile);
                rmbb.setMessage(b);
                ContactUtils.forwardMessage(getActivity(), null, null, rmbb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除
    private void showDeleteDialog() {
        if (collection == null){//如果空就直接返回
            return;
        }
        ConfirmDialog deleteDialog = new ConfirmDialog(this);
        deleteDialog.setTitle(getString(R.string.cancel_collect));
        deleteDialog.setContent(getString(R.string.cancel_collection));
        deleteDialog.setCancelButtonText(getString(R.string.cancel)); // 取消
        deleteDialog.setConfirmButtonText(getString(R.string.confirm_button)); // 确定
        deleteDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable()) {
                    // The network is checked when the user confirms, not when the dialog opens;
                    // without it no request is sent.
                    deleteCollection(collection.id);
                } else {
                    ToastUtils.showToastOnUiThread(CollectionDetailActivity.this, getString(R.string.network_error));
                }
            }
        });
        deleteDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        deleteDialog.show();
    }

    //编辑备注
    private void editRemark() {
        if (collection != null) {
            Intent intent = new Intent(this, EditInfoActivity.class);
            intent.putExtra("COLLECTION_DETAIL_ID", collection.id);
            List<String> remarkList = collection.remarks;
            String remark;
            if (remarkList == null || remarkList.isEmpty()) {
                remark = "";
            } else {
                // Remarks saved by onActivityResult carry the prefix, so it is stripped before
                // editing; server remarks are unchanged unless they contain it.
                remark = remarkList.get(0).replaceAll("备注：", "");
            }
            intent.putExtra("COLLECTION_DETAIL_REMARK", remark);
            // Request code 102 is the one matched in onActivityResult.
            startActivityForResult(intent, 102);
        }
    }


    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.collection_detail_title_bar);
        headImage = (ImageView) findViewById(R.id.collect_detail_head);
        titleText = (TextView) findViewById(R.id.collect_detail_title);
        positionText = (TextView) findViewById(R.id.collect_detail_position);
        deptText = (TextView) findViewById(R.id.collect_detail_dept);
        textContent = (TextView) findViewById(R.id.collect_detail_text_content);
        fileLayout = (RelativeLayout) findViewById(R.id.collect_detail_file_layout);
        userInfoLayout = (RelativeLayout) findViewById(R.id.userinfo_layout);
        fileIcon = (ImageView) findViewById(R.id.collect_detail_file_icon);
        fileTopText = (TextView) findViewById(R.id.collect_detail_file_top);
        fileBottomText = (TextView) findViewById(R.id.collect_detail_file_bottom);
        webUrlText = (TextView) findViewById(R.id.collect_detail_web_url_content);
        imageContent = (ImageView) findViewById(R.id.collect_detail_img_content);

        timeText = (TextView) findViewById(R.id.collect_detail_time);
        remarkText = (TextView) findViewById(R.id.collect_detail_remark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result for request 102 with data is handled; a cancel keeps the current
        // remark.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("COLLECTION_DETAIL_REMARK")) {
                String result = data.getStringExtra("COLLECTION_DETAIL_REMARK");
                if (collection.remarks == null) {
                    collection.remarks = new ArrayList<String>();
                }
                // The list is rebuilt to hold at most the new remark, stored with the prefix that
                // editRemark later strips.
                collection.remarks.clear();
                if (TextUtils.isEmpty(result)) {
                    // An empty result shows the add-remark placeholder in its own color and leaves
                    // remarks empty.
                    remarkText.setText("添加备注");
                    remarkText.setTextColor(getResources().getColorStateList(R.color.collection_remark_txt_color));
                } else {
                    String remarkStr = "备注：" + result;
                    remarkText.setText(remarkStr);
                    remarkText.setTextColor(getResources().getColorStateList(R.color.common_gray_txt_color));
                    collection.remarks.add(remarkStr);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_detail_file_layout:
                // A tap on the shared file layout acts by collectType: file opens details, voice
                // toggles playback, and article, link and H5 types open their pages; text and
                // image do nothing here.
                if (collectType == 3) { // 文件
                    if (collection != null) {
                        openFileDetail(collection);
                    }
                } else if (collectType == 4) { // 语音播放
                    if (voicePlayer != null) {
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.stopPlayback();
                        } else {
                            // Playback uses the same player whose callback swaps the icon
                            // animation.
                            voicePlayer.play(this);
                        }
                    }
                } else if (collectType == 7 ){ //公众号文章
                    if (collection != null ){
                        Intent intent = new Intent(this, ArticleDetailActivity.class);
                        intent.putExtra("OFFCIAL_ACCOUNT_ARTICLE", collection.articleVO);
                        intent.putExtra("H5_TITLE_FIX_FLAG", true);
                        startActivity(intent);
                    }
                } else if (collectType == 6){ //消息链接收藏
                    if (collection != null) {
                        Intent intent = new Intent(this, H5AppActivity.class);
                        // The link type opens the text shown in fileBottomText, which initData set
                        // from the message's msg.
                        intent.putExtra("H5_URL", fileBottomText.getText());
                        intent.putExtra("H5_TITLE", "");
                        intent.putExtra("IS_FROM_IM", true);
                        startActivity(intent);
                    }
                } else if (collectType == 8) { // h5
                    if (collection != null) {
                        Intent intent = new Intent(this, H5AppActivity.class);
                        intent.putExtra("H5_URL", h5Url);
                        intent.putExtra("H5_TITLE", "");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.collect_detail_remark:
                editRemark();
                break;
            case R.id.collect_detail_img_content:
                // The tag is the real path stored for image items; without it the tap does
                // nothing.
                String imgPath = (String) v.getTag();
                if (!TextUtils.isEmpty(imgPath)) {
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    // 图片预览对象
                    String[] urls = {imgPath};
                    intent.putExtra("image_urls", urls);
                    // 当前选中的图片的index
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            default:
                break;

        }
    }


    /**
     * 打开文件
     */
    private void openFileDetail(CollectionResponse collection) {
        String userId = UserProfileManager.getInstance().getUserId2();
        String targetId = collection.recipient;
        // Same other-party choice as getTargetId, but the current user's id is passed along as
        // well.
        if (TextUtils.equals(userId, targetId)) {
            targetId = collection.sender;
        }
        ReceivedMessageFileBean messageFile = collection.msgFileBean;
        // Reads msgFileBean without a null check, so callers only reach this for file items.
        NetFileDetailActivity.start(this, messageFile.getuId(), messageFile.getId(), messageFile.getSize().toString(), messageFile.getName(), collection.type, userId, targetId);
    }

    /**
     * 取消收藏
     */
    private void deleteCollection(final String collectionId) {
        RequestParams params = new RequestParams();
        params.put("id", collectionId);
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getCollectionDeleteUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    // The server's msg is shown for any code; only code 0 triggers the broadcast
                    // and closes the screen.
                    ToastUtils.showToastOnUiThread(CollectionDetailActivity.this, response.getString("msg"));
                    if (TextUtils.equals("0", response.getString("code"))) {
                        UIEvent uiEvent = new UIEvent();
                        uiEvent.setType(UIEventType.EditCollectRemark);
                        // CollectionActivity handles this event by reloading its list, so the
                        // deleted item disappears there.
                        UIEventManager.getInstance().broadcast(uiEvent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                hideLoading();
                ToastUtils.showToastOnUiThread(CollectionDetailActivity.this, getString(R.string.collect_dele_fail));
            }
        });
    }

    @Override
    protected void onStop() {
        if (voicePlayer != null) {
            // The player is released on each stop, and in the shown code it is created only in
            // initData, called from onCreate.
            voicePlayer.release();
        }
        super.onStop();
    }

    /**
     * 完整的Menu
     */
    private void showFullMenu () {
        // Four entries: forward, edit remark, delete and a cancel entry with a null listener.
        List<ActionSheetDialog.ActionSheetItem> items = new ArrayList<ActionSheetDialog.ActionSheetItem>();
        // 转发
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.send_to_friend), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToFriend();
                }
        }));
        // 编辑备注
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.edit_remark), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRemark();
            }
        }));
        // 删除
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        }));
        // 取消
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null));

        if (items.size() > 0) {
            ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
            for (ActionSheetDialog.ActionSheetItem item : items) {
                dialog.addItem(item);
            }
            // Items are added before init, and init runs before show.
            dialog.init();
            dialog.show();
        }

    }

    /**
     * 隐藏转发项目
     */
    private void showLimitedMenu() {
        // Same as the full menu minus the forward entry.
        List<ActionSheetDialog.ActionSheetItem> items = new ArrayList<ActionSheetDialog.ActionSheetItem>();
        // 编辑备注
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.edit_remark), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRemark();
            }
        }));
        // 删除
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        }));
        // 取消
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null));

        if (items.size() > 0) {
            ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
            for (ActionSheetDialog.ActionSheetItem item : items) {
                dialog.addItem(item);
            }
            dialog.init();
            dialog.show();
        }
    }

}
