/*
 * Lets the user compose and publish a feed post: text capped at 140 characters, an optional picked
 * image, an optional status flag, a visibility scope, one @-mentioned contact and an optional
 * location. The title bar's right button runs send, then uploadImage (which uploads the file first
 * when there is one), then publish. On success, publish builds a FeedListVO and returns it to the
 * caller with result code -10. Location follows a fixed chain: permission, showDialog,
 * startLocation, LocationReceiver, reverse geocoding, and finally a list the user picks from. The
 * instance fields hold all of this shared state between the separate user actions.
 */
package com.neusoft.snap.activities.feed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.permission.runtime.core.PermissionGroup;
import com.permission.runtime.core.PermissionRequest;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.snap.adapters.PositionAdapter;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ImagePicker;
import com.neusoft.snap.utils.JsonBeanUtils;
import com.neusoft.snap.utils.JsonRequestParams;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.richtext.MentionInserter;
import com.neusoft.snap.views.AvatarPickDialog;
import com.neusoft.snap.vo.FeedListVO;
import com.neusoft.snap.vo.ImageVO;
import com.neusoft.snap.vo.PositionVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 发布动态activity
 *
 */
public class ReleaseTrendsActivity extends NmafFragmentActivity implements OnGetGeoCoderResultListener, ImagePicker.ImagePickListener {

    private SnapTitleBar titleBar;
    private ImageView flagImage;

    private TextView sizeTextView;
    private EditText contentEditText;
    /**
     * Current status type, 0 to 6 as named below. It indexes flagPaths directly and flagIcons at
     * flag - 1; 0 means no status.
     */
    private int flag = 0;
    private final int normal = 0;// 普通
    private final int askType = 1;// 问题
    private final int goodType = 2;// 赞
    private final int starType = 3;
    private final int cupType = 4;
    private final int moneyType = 5;
    private final int soundType = 6;
    /**
     * Index into flagPaths of the endpoint used for every flag above 1; it is not itself a value
     * of flag.
     */
    private final int commendType = 7;// 推荐发布地址的下标

    /**
     * Icon per status, read at type - 1, so type 1 (ask) uses the first entry and type 6 (sound)
     * the last.
     */
    private int[] flagIcons = {R.drawable.inputask, R.drawable.popgood, R.drawable.popstar, R.drawable.popcup,
            R.drawable.popmoney, R.drawable.popsound};

    // 可见范围选择的请求码
    private final int position = 7;

    // 所选可见范围
    private String positionScopeId = null;
    /**
     * Indices 0 and 1 are endpoint paths for plain and question posts. Indices 2 to 6 are logo
     * codes sent as commendLogo. Index 7 is the endpoint those logo posts go to. Example: flag 3
     * posts to flagPaths[7] with commendLogo "p3".
     */
    private final String[] flagPaths = {"microblog/ordinary/publish", "microblog/question/publish", "p1", "p3",
            "p2", "p5", "p4", "microblog/commend/publish"};
    // @联系人选择的请求码
    private final int name = 8;

    // 位置变量
    private TextView positionText;
    private LinearLayout positionLayout;
    private Button publicButton;
    /**
     * One receiver instance is registered on every LocationClient that startLocation creates.
     */
    private LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * Set only by choosing an entry in the position dialog and cleared by clearPosition. publish
     * and isEmpty include the coordinates and description only while this is true.
     */
    private boolean positionSet = false;
    private double longitude;
    private double latitude;
    private String positionDes;
    /**
     * Shared with positionAdapter. onGetReverseGeoCodeResult clears and refills it in place, and
     * the dialog's item click reads it by index.
     */
    private List<PositionVO> list = new ArrayList<PositionVO>();
    private LatLng latLng;
    private Dialog positionDialog;
    private ListView positionListView;
    private PositionAdapter positionAdapter;
    /**
     * Starts true and turns false once a location or reverse-geocode result arrives. While false,
     * startLocation reuses the existing client and GeoCoder instead of building new ones.
     */
    private boolean needLocate = true;

    private RelativeLayout progressBar;
    private RelativeLayout dialogProgressBar;

    // 地图
    private TextView positionTextView;// 位置
    private GeoCoder geoCoder = null;
    private PoiSearch poiSearch = null;

    private ImageView imageView;

    private AvatarPickDialog photoFragment;

    /**
     * File chosen in the picker, uploaded as is by send. The preview shows only a downsampled
     * copy. Setting a status flag or clearing the image sets this back to null.
     */
    private File imageFile = null;

    // 接收到的群id
    private String groupId = null;
    // 所选可见群组的名称
    private String groupName;
    private LinearLayout releasePanel;
    private LinearLayout changePanel;

    /**
     * Set by changeImage and read when changePhotoAnim ends, to decide between reopening the
     * picker and showing the keyboard.
     */
    private boolean changingImage = false;// 通过更换图片按钮进入的相册选择

    private Animation panelEnterAnim;

    private Animation panelExitAnim;

    private Animation changePhotoAnim;
    private LinearLayout sayGoodPanel;

    private ImageLoader imageLoader;

    /**
     * Scope type of the chosen group, copied into the returned FeedListVO. It is empty for public
     * posts.
     */
    private String scopeType = "";

    private String atUserId;
    private String atUserName;
    /**
     * Target size for decoding the preview bitmap in onImagePathSelected, read from dimension
     * resources in init.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * 本地定位
     */
    private LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView because it looks up every view. The animations are
        // only started by later user actions.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_trends_activity);
        init();
        initAnimations();
    }

    /**
     * 初始化数据
     */
    public void init() {

        // A groupId extra means the post goes to that group. Its name is shown and the scope
        // button is hidden; otherwise setPublic lets the user choose a scope.
        Intent groupIntent = getIntent();
        if (groupIntent.hasExtra("groupId")) {
            groupId = groupIntent.getStringExtra("groupId");
            TextView publicText = (TextView) findViewById(R.id.setpublictextview);
            publicText.setVisibility(View.VISIBLE);
            publicText.setText(groupIntent.getStringExtra("groupName"));
            ((TextView) findViewById(R.id.feedeye)).setVisibility(View.VISIBLE);
        } else {
            ((Button) findViewById(R.id.setpublicbutton)).setVisibility(View.GONE);
        }

        // 动态标志
        flagImage = (ImageView) findViewById(R.id.releasetrendsflag);
        // 状态选择
        sayGoodPanel = (LinearLayout) findViewById(R.id.saygoodpopwin);

        // 动态内容
        contentEditText = (EditText) findViewById(R.id.releasetrendsedittext);
        sizeTextView = (TextView) findViewById(R.id.releasetrendssize);
        // Attaching the watcher also runs updateCount(null). This shows 140 and sets the @ fields
        // to empty strings before any text is typed.
        contentEditText.addTextChangedListener(new TextLengthWatcher(contentEditText, 140, sizeTextView));

        // 图片
        imageView = (ImageView) findViewById(R.id.releasetrendsimage);

        // 输入面板
        releasePanel = (LinearLayout) findViewById(R.id.releasetrendspanel);

        // 更换图片面板
        changePanel = (LinearLayout) findViewById(R.id.releasetrendspanelchange);

        // 进度条
        progressBar = (RelativeLayout) findViewById(R.id.progress_bar);

        // 位置
        positionLayout = (LinearLayout) findViewById(R.id.fasongposition);
        positionText = (TextView) findViewById(R.id.fasongweizhi);
        publicButton = (Button) findViewById(R.id.setpublicbutton);

        // 标题栏
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit(v);
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(v);
            }
        });

        // Cropping is off, and this activity receives the chosen path through onImagePathSelected.
        photoFragment = new AvatarPickDialog();
        photoFragment.setCallback(this);
        photoFragment.setCropEnabled(false);

        // 检测是否有SD卡,如果没有则弹出提示
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // Only a toast; the screen stays usable without external storage.
            ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.sdcardfail));
        }

        // 图片预览的尺寸
        imageHeight = (int) getResources().getDimension(R.dimen.release_tends_image_height);
        imageWidth = (int) getResources().getDimension(R.dimen.release_tends_image_width);

    }

    private void initAnimations() {
        panelEnterAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel);
        panelExitAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel_disapear);
        // When a panel closes with this animation, the keyboard comes back so typing can resume.
        panelExitAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
            }
        });
        changePhotoAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel_disapear);
        // Shared by closing the change panel and by changeImage. changingImage decides whether the
        // picker opens or the keyboard returns, and it is reset so later closes go back to the
        // keyboard.
        changePhotoAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (changingImage) {
                    // isAdded guards against showing the same dialog fragment twice when a show is
                    // already pending or active.
                    if (!photoFragment.isAdded()) {
                        photoFragment.show(getSupportFragmentManager(), "change_photo");
                    }
                    changingImage = false;
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    /**
     * 发动态
     *
     * @param view
     */
    public void send(View view) {
        // 动态内容为空则不用发布
        if ("".equals(contentEditText.getText().toString().trim())) {
            // Content that is blank after trimming is rejected before anything is sent, even when
            // an image or location is attached.
            ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.sendcontentconnotbenull));
            return;
        }
        // Editing stays disabled until the request ends. etClick re-enables it on failure, and on
        // success the activity finishes.
        contentEditText.setEnabled(false);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        uploadImage(imageFile);
    }

    public void publish(final ImageVO image) {
        JsonRequestParams params = new JsonRequestParams();
        String url;
        // Flags 2 to 6 all post to the commend endpoint and carry their logo code. Example: flag 4
        // sends to flagPaths[7] with commendLogo "p2". Flags 0 and 1 use their own path.
        if (flag > 1) {
            url = flagPaths[commendType];
            params.putString("commendLogo", flagPaths[flag]);
        } else {
            url = flagPaths[flag];
        }
        params.setBody(UrlBuilder.getMobileUrl()).append(url);
        final String content = contentEditText.getText().toString();
        params.putString("content", content);
        // Scope precedence is groupId, then the scope chosen in setPublic, then "open". Example:
        // no group and no choice sends "open".
        params.putString("scopeId", groupId == null ? positionScopeId == null ? "open" : positionScopeId : groupId);
        // Image fields are sent only when uploadImage got an ImageVO back, so text-only posts omit
        // them.
        if (image != null) {
            params.putString("imageId", image.getImageId());
            params.putInt("imageWidth", image.getImageWidth());
            params.putInt("imageHeight", image.getImageHeight());
            params.putInt("mthumbnailWidth", image.getMthumbnailWidth());
            params.putInt("mthumbnailHeight", image.getMthumbnailHeight());
        }
        if (positionSet) {
            params.putString("positionDes", positionDes);
            params.putString("longitude", String.valueOf(longitude));
            params.putString("latitude", String.valueOf(latitude));
        }
        params.post(new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A code of 0 means the server accepted the post. Any other code re-enables
                    // editing and shows the failure toast.
                    if (response.getInt("code") == 0) {
                        ToastUtils.showToastOnUiThread(ReleaseTrendsActivity.this,
                                getResources().getString(R.string.sendsuccess));
                        hideKeyboard();
                        // Group posts report result 1 and finish here, yet execution continues
                        // through the rest of this block.
                        if (groupId != null) {
                            setResult(1);
                            finish();
                        }

                        // Builds the new feed entry locally from what was sent plus the feedId and
                        // resourceId from "result". The caller can then show the entry without
                        // reloading. Counts start at "0", and the avatar URL is the "small" entry
                        // of the neusoft-photo preferences.
                        FeedListVO feedListVO = new FeedListVO();
                        feedListVO.setFeedId(response.getJSONObject("result").getString("feedId"));
                        feedListVO.setResourceId(response.getJSONObject("result").getString("resourceId"));
                        feedListVO.setContent(content);
                        feedListVO.setCreateTime(getString(R.string.ganggang));
                        feedListVO.setCommentAmount("0");
                        feedListVO.setSupportAmount("0");
                        feedListVO.setScopeId(groupId == null ? positionScopeId == null ? "open" : positionScopeId
                                : groupId);
                        feedListVO.setScopeName(groupName);
                        feedListVO.setScopeType(scopeType);
                        SharedPreferences sp = getSharedPreferences("neusoft-photo", MODE_PRIVATE);
                        feedListVO.setUserAvatarUrl(sp.getString("small", null));
                        feedListVO.setUserId(UserProfileManager.getInstance().getCurrentUser().getUserId());
                        feedListVO.setUserName(UserProfileManager.getInstance().getCurrentUser().getUserName());
                        // Logo flags record their code as commend type, and a question sets a feed
                        // type instead. A plain post gets an empty commend type.
                        if (flag > 1) {
                            feedListVO.setCommendType(flagPaths[flag]);
                        } else if (flag == askType) {
                            feedListVO.setFeedType("Microblog_Published_Question");
                        } else {
                            feedListVO.setCommendType("");
                        }

                        if (positionSet) {
                            feedListVO.setPositionDes(positionDes);
                            feedListVO.setLongitude(String.valueOf(longitude));
                            feedListVO.setLatitude(String.valueOf(latitude));
                        }
                        if (image != null) {
                            feedListVO.setImageId(image.getImageId());
                            feedListVO.setMthumbnailUrl(image.getUrl());
                            feedListVO.setImageWidth(String.valueOf(image.getImageWidth()));
                            feedListVO.setImageHeight(String.valueOf(image.getImageHeight()));
                            feedListVO.setMthumbnailWidth(String.valueOf(image.getMthumbnailWidth()));
                            feedListVO.setMthumbnailHeight(String.valueOf(image.getMthumbnailHeight()));
                        }

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("feedListVO", feedListVO);
                        intent.putExtras(bundle);
                        // The caller receives the entry under the extra key "feedListVO" with
                        // result code -10.
                        setResult(-10, intent);// 回传数据

                        // 发送统计消息
                        recordSendStat();

                        // 发送@消息
                        if (!TextUtils.isEmpty(atUserId)) {
                            // Sent only while a mention survives in the text. It is addressed as a
                            // "user" message to the picked contact, and the IM list is then told
                            // to refresh.
                            ReceivedMessageBodyBean atUserMessage = MessageBuilder.getInstance().buildTextMessage(atUserId, atUserName, "user", "我在文联圈中@了你");

                            MessageBuilder.getInstance().send(atUserMessage);

                            // 发送消息界面刷新事件
                            UIEvent uiRefreshImList = new UIEvent(UIEventType.RefreshImList);
                            UIEventManager.getInstance().broadcast(uiRefreshImList);
                        }
                        finish();
                    } else {
                        etClick(null);
                        Toast.makeText(ReleaseTrendsActivity.this, getResources().getString(R.string.sendunsuccess),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged. onFinish still hides the progress bar,
                    // but editing stays disabled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String result) {
                Log.e("发布失败", result);
                Toast.makeText(ReleaseTrendsActivity.this, getResources().getString(R.string.sendunsuccess),
                        Toast.LENGTH_SHORT).show();
                // A transport failure restores the editing state so the user can retry without
                // losing the text.
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
                etClick(null);
            }

            @Override
            public void onFinish() {
                Log.e("发布动态", "onFinish");
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /*
    * 记录消息发送的统计信息
    * */
    private void recordSendStat() {
        // Only plain (0), question (1) and the first logo type (2) are counted; flags 3 to 6
        // record no event.
        if (flag == 1) {
            AnalyticsUtil.recordEvent("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "提问");
        } else if (flag == 2) {
            AnalyticsUtil.recordEvent("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "赞");
        } else if (flag == 0) {
            AnalyticsUtil.recordEvent("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "动态");
        }
    }

    /**
     * Opens the panel for changing or removing the attached image; it is presumably bound as the
     * preview's click handler in the layout.
     */
    public void showBigImage(View view) {
        sayGoodPanel.setVisibility(View.INVISIBLE);
        hideKeyboard();
        if (!changePanel.isShown()) {
            changePanel.setVisibility(View.VISIBLE);
            changePanel.startAnimation(panelEnterAnim);
        }
    }

    /**
     * 输入位置
     *
     * @param view
     */
    public void inputPosition(View view) {
    /* 检查是否获得了Permission */
        PermissionRequest.with(getActivity()).permission(PermissionGroup.LOCATION).start(new PermissionRequest.ResultCallback() {
            @Override
            public void onGranted(int requestCode) {
                // showDialog runs before startLocation so that the dialog, its adapter and the
                // list exist before any geocode result arrives.
                sayGoodPanel.setVisibility(View.INVISIBLE);
                showDialog();
                startLocation();
            }

            @Override
            public void onDenied(int requestCode) {
                // The location permission rationale string is shown and no location is requested.
                showPermissionDeniedDlg(getString(R.string.permission_location_des), false);
            }
        });
    }

    /**
     * 设置可见范围
     *
     * @param view
     */
    public void setPublic(View view) {
        sayGoodPanel.setVisibility(View.INVISIBLE);
        hideKeyboard();
        Intent intent = new Intent();
        // Passes the current choice so the scope screen can preselect it. The result comes back
        // through onActivityResult under request code position.
        intent.putExtra("positionFlag", positionScopeId);
        intent.setClass(ReleaseTrendsActivity.this, GetTrendsPositionActivity.class);
        startActivityForResult(intent, position);
    }

    public void inputPhoto(View view) {
        sayGoodPanel.setVisibility(View.INVISIBLE);
        // An image and a status flag never coexist: photos are refused while a flag is set, and
        // selectFlag clears any image.
        if (flag != normal) {
            Toast.makeText(this, getString(R.string.photocannotinput), Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard();

        if (!photoFragment.isAdded()) {
            photoFragment.show(getSupportFragmentManager(), "change_photo");
        }
    }

    public void atSomebody(View view) {
        hideKeyboard();
        sayGoodPanel.setVisibility(View.INVISIBLE);
        Intent intent = new Intent();
        intent.setClass(ReleaseTrendsActivity.this, ContactsActivity.class);
        // The picked contact comes back through onActivityResult under request code name.
        startActivityForResult(intent, name);
    }

    /**
     * 插入话题
     *
     * @param view
     */
    public void inputTopic(View view) {
        sayGoodPanel.setVisibility(View.INVISIBLE);
        // Uses MentionInserter with 1 and no name, unlike the @ path in onActivityResult, which
        // passes 0 and the contact's name.
        MentionInserter.insertMention(contentEditText, 1, null);
    }

    /**
     * Toggles the status picker panel; every other action hides it again.
     */
    public void sayGood(View view) {
        if (sayGoodPanel.isShown()) {
            sayGoodPanel.setVisibility(View.INVISIBLE);
        } else {
            sayGoodPanel.setVisibility(View.VISIBLE);
        }
    }

    public void askClick(View view) {
        selectFlag(askType);
    }

    public void goodClick(View view) {
        selectFlag(goodType);
    }

    public void starClick(View view) {
        selectFlag(starType);
    }

    public void cupClick(View view) {
        selectFlag(cupType);
    }

    public void moneyClick(View view) {
        selectFlag(moneyType);
    }

    public void soundClick(View view) {
        selectFlag(soundType);
    }

    /**
     * Picking the active flag again clears it. Example: with flag 2, goodClick resets flag to 0
     * and hides the icon. Callers in this class pass only 1 to 6, so flagIcons[type - 1] stays in
     * range.
     */
    public void selectFlag(int type) {
        sayGoodPanel.setVisibility(View.INVISIBLE);
        if (type == flag) {
            flag = 0;
            flagImage.setBackgroundDrawable(null);
            flagImage.setVisibility(View.GONE);
        } else {
            flag = type;
            // 选择状态时清除掉图片
            if (flag != 0) {
                // Any status removes the attached image from both the preview and imageFile, so
                // send posts no picture.
                showImage(null);
                imageFile = null;
                imageView.setVisibility(View.INVISIBLE);
            }
            flagImage.setBackgroundResource(flagIcons[type - 1]);
            flagImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for the two request codes above are consumed here. Every other
        // result, including camera and gallery returns, falls through to the photo picker.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case position:
                    // The lookup uses key "positionflag", while setPublic sends "positionFlag";
                    // the two keys differ in case. A null value leaves the current scope
                    // untouched.
                    String positionFlag = data.getStringExtra("positionflag");
                    if (positionFlag != null) {
                        publicButton.setVisibility(View.GONE);
                        positionLayout.setVisibility(View.VISIBLE);
                        positionScopeId = data.getStringExtra("positionflag");
                        // "open" means public, shown with the public label and no scope type. Any
                        // other id is a group whose name and type come from the extras. A missing
                        // name keeps the previous groupName.
                        if (positionScopeId.equals("open")) {
                            positionText.setText(getResources().getString(R.string.publicall));
                            scopeType = "";
                        } else {
                            String str = data.getStringExtra("positionName");// 获取所选的可见群组
                            String groupType = data.getStringExtra("scopeType");// 获取所选的可见群组的类型
                            if(groupType == null) {
                                groupType = "";
                            }
                            scopeType = groupType;
                            if (str != null) {
                                groupName = str;
                            }
                            positionText.setText(groupName);
                        }
                    }
                    // Returning here keeps this result from also reaching the picker.
                    return;
                case name:
                    // Storing the name matters: updateCount later clears both fields if this name
                    // disappears from the text.
                    atUserId = data.getStringExtra("id");
                    atUserName = data.getStringExtra("name");
                    MentionInserter.insertMention(contentEditText, 0, atUserName);
                    return;
            }
        }
        photoFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The ImageLoader singleton is fetched on first use. selectFlag and clearImage pass null,
     * which reaches the loader as an empty string before they hide the view.
     */
    private void showImage(Uri uri) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        imageLoader.displayImage(uri == null ? "" : uri.toString(), imageView);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * With no network, the request is abandoned and the screen restored without calling the
     * server. A null file skips the upload and publishes text only.
     */
    public void uploadImage(File file) {
        if (!NetworkUtils.isNetworkAvailable()) {
            CommonUtils.showConfirmDialog(this, getResources().getString(R.string.network_error));
            progressBar.setVisibility(View.GONE);
            contentEditText.setEnabled(true);
            return;
        }
        if (file == null) {
            publish(null);
            return;
        }
        // The upload sends a "name" field of "image" plus the file itself. If the file is missing,
        // only the stack trace is printed and the request is still made.
        RequestParams params = new RequestParams();
        params.put("name", "image");
        try {
            params.put("image", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpRequestUtils.getWithContext(this, "image/upload", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        // The "data" object becomes an ImageVO whose id and sizes publish sends
                        // and also copies into the returned entry.
                        ImageVO image = (ImageVO) JsonBeanUtils.parseObject(response.getJSONObject("data"), ImageVO.class);
                        publish(image);
                    } else {
                        etClick(null);
                        Toast.makeText(ReleaseTrendsActivity.this, getResources().getString(R.string.sendunsuccess),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged. The progress bar and disabled text field then
                    // stay as they are, because this handler's onFinish does nothing.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
                etClick(null);
                Toast.makeText(ReleaseTrendsActivity.this, getResources().getString(R.string.sendunsuccess),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 退出
     *
     * @param view
     */
    public void exit(View view) {
        // 如果正在更换图片
        if (changingImage) {
            // Same cascade as onBackPressed: the innermost open UI is closed first, and the screen
            // is left only when nothing is open. Leaving needs a confirmation if the user has
            // entered anything.
            changingImage = false;
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelExitAnim);
        } else if (photoFragment.isVisible()) {
            photoFragment.dismissAllowingStateLoss();
        }
        // 如果原面板可见
        else if (changePanel.isShown()) {
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(changePhotoAnim);
        }
        // 根据是否编辑过内容判断是否弹出确认
        else if (isEmpty()) {
            hideKeyboard();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            confirmExit();
        }
    }

    @Override
    public void onBackPressed() {
        // Any visible progress is hidden first, so the spinner does not stay up while a dialog or
        // panel is dismissed.
        progressBar.setVisibility(View.INVISIBLE);
        // 如果正在更换图片
        if (changingImage) {
            // Cancels a pending picture change. The exit animation then brings back the keyboard
            // instead of the picker.
            changingImage = false;
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelExitAnim);
        } else if (photoFragment.isVisible()) {
            photoFragment.dismissAllowingStateLoss();
        }
        // 如果原面板可见
        else if (changePanel.isShown()) {
            // changingImage is false on this path, so when changePhotoAnim ends the keyboard is
            // shown again.
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(changePhotoAnim);
        }
        // 根据是否编辑过内容判断是否弹出确认
        else if (isEmpty()) {
            setResult(RESULT_CANCELED);
            hideKeyboard();
            finish();
        } else {
            hideKeyboard();
            confirmExit();
        }
    }

    /**
     * Restores the editing state after a failed send or a closed position dialog: progress hidden,
     * field enabled, keyboard forced up, and any picker or change panel closed.
     */
    public void etClick(View view) {
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        contentEditText.setEnabled(true);
        sayGoodPanel.setVisibility(View.INVISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
        if (photoFragment.isVisible()) {
            photoFragment.dismissAllowingStateLoss();
        } else if (changePanel.isShown()) {
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelExitAnim);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding through both the window's decor token and the text field's token covers focus
            // being on either.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning with the picker still visible dismisses it; otherwise the keyboard state is
        // toggled with HIDE_NOT_ALWAYS.
        if (photoFragment.isVisible()) {
            photoFragment.dismissAllowingStateLoss();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only reverse geocoding is used, so forward results are ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * Shows the remaining character count and blocks input that would exceed maxLength by removing
     * that whole insertion. It also clears the @ state once the mention text is gone. A maxLength
     * of -1 means no limit, and the counter then shows the length instead.
     */
    public class TextLengthWatcher implements TextWatcher {
        private EditText watchedText = null;
        private int maxLength = -1;
        private TextView countView = null;
        private boolean allowChange = true;
        /**
         * Range of the rejected insertion, set in onTextChanged and consumed and reset to -1 in
         * afterTextChanged.
         */
        private int start = -1;
        private int end = -1;

        public TextLengthWatcher(EditText editTextWatched, int maxNum, TextView countTextView) {
            watchedText = editTextWatched;
            maxLength = maxNum;
            countView = countTextView;
            updateCount(null);
        }

        /**
         * Example: maxLength 140 with 25 characters shows "115". A null argument reads the field's
         * own text. TextUtils.isEmpty is checked first, so an empty text clears the @ fields
         * without reaching contains.
         */
        public void updateCount(Editable s) {
            if (watchedText == null) {
                return;
            }
            if (countView == null) {
                return;
            }
            // 文本中不再包含被@的人时清除@信息
            if(TextUtils.isEmpty(s) || !s.toString().contains(atUserName)) {
                atUserId = "";
                atUserName = "";
            }
            if (-1 == maxLength) {
                countView.setText(s == null ? String.valueOf(watchedText.getEditableText().toString().length()) : String
                        .valueOf(s.toString().length()));
                return;
            }
            countView.setText(s == null ? String.valueOf(maxLength - watchedText.getEditableText().toString().length())
                    : String.valueOf(maxLength - s.toString().length()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length checked is the text after the change. On overflow, the range start to
            // start + count - 1 is the text just inserted.
            int selection = s.length();
            if (selection > maxLength) {
                allowChange = false;
                this.start = start;
                this.end = start + count - 1;
            } else {
                allowChange = true;
            }
        }

        /**
         * Example: with 138 characters, pasting 5 at the end gives 143, so start is 138 and end
         * 142. delete(138, 143) removes all 5, not just the 3 over the limit.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (!allowChange) {
                if ((-1 == start) || (-1 == end)) {
                    return;
                }
                // 超出长度时删除新输入的内容
                s.delete(start, end + 1);
                // The nested change events raised here see a length within the limit, so they go
                // through updateCount and refresh the counter.
                watchedText.setText(s);
                watchedText.setSelection(start);
                start = -1;
                end = -1;
                allowChange = true;
            } else {
                updateCount(s);
            }
        }
    }

    /**
     * Closes the input panel if it is open, otherwise the image change panel, each with the
     * animation that brings back the keyboard or picker.
     */
    public void closePanel(View view) {
        if (releasePanel.isShown()) {
            releasePanel.setVisibility(View.GONE);
            releasePanel.startAnimation(panelExitAnim);
        } else if (changePanel.isShown()) {
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(changePhotoAnim);
        }
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // Without network, only a toast is shown. The position dialog opened by inputPosition
        // stays up with its spinner until the user cancels it.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (needLocate) {
                // On a fresh locate, any previous client is stopped and a new GeoCoder and client
                // are built. The shared receiver is registered on the new client.
                if (locationClient != null) {
                    locationClient.stop();
                }
                geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(this);
                locationClient = new LocationClient(this);

                locationClient.registerLocationListener(locationReceiver);// 注册定位结果监听

                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);// 是否打开GPS
                // bd09ll coordinates go to the reverse geocoder and end up as the latitude and
                // longitude that publish sends.
                option.setCoorType("bd09ll");// 设置返回值的坐标类型。
                option.setScanSpan(90000);// 设置定位间隔

                locationClient.setLocOption(option);

                locationClient.requestLocation(); // 通过requestlocation()来主动请求位置信息
            }

            // When needLocate is false, this restarts the client kept from the earlier fix. That
            // client exists, because needLocate only turns false after a fix or result.
            locationClient.start();//注册定位结果监听后再启动定位

        } catch (Exception e) {
            // Any setup error closes the dialog, which also restores the editing state through its
            // dismiss listener.
            Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
            if (positionDialog != null) {
                positionDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stops location updates and recycles the preview bitmap before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        // 释放poi检索
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (locationClient != null) {
            locationClient.stop();
        }
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * 百度定位的监听类，定位完成后百度sdk会自动调用onReceiveLocation方法，并把定位结果传回
     */
    private class LocationReceiver implements BDLocationListener {

        /**
         * Called by the location SDK with each fix. A null fix only shows a toast, and the dialog
         * keeps waiting.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null == location) {
                Toast.makeText(ReleaseTrendsActivity.this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            needLocate = false;// 取得位置后不必再定位
            // BDLocation对象是百度定位SDK返回的定位结果，其中 location.getLatitude()和 location.getLongitude()标记了该次定位的地理位置
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The fix is reverse geocoded into nearby places, and onGetReverseGeoCodeResult fills
            // the dialog's list with them.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));// 执行百度地理位置到具体位置的搜索
            // Coordinates equal to Double.MIN_VALUE bring up the location permission dialog.
            // Closing that dialog also closes the position dialog.
            if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
                PermissionUtils.showLocationPermissionDialog(ReleaseTrendsActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onDismiss() {
                        positionDialog.dismiss();
                    }
                });
            }
        }

    }

    /**
     * Only the default restore runs; none of this screen's fields are restored from the bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * 弹出对话框
     */
    public void showDialog() {
        // Builds a fresh position dialog on each call, with its spinner visible until results
        // arrive. Touches outside do not close it.
        positionTextView = (TextView) findViewById(R.id.releaseposition);
        positionDialog = new Dialog(ReleaseTrendsActivity.this, R.style.TipDialog);
        positionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        positionDialog.setContentView(R.layout.selection_dialog);
        positionDialog.setCanceledOnTouchOutside(false);
        dialogProgressBar = (RelativeLayout) positionDialog.findViewById(R.id.progress_barr);
        dialogProgressBar.setVisibility(View.VISIBLE);

        TextView cancelTextView = (TextView) positionDialog.findViewById(R.id.cancel_btn);

        TextView selecttitle = (TextView) positionDialog.findViewById(R.id.selecttitle);
        selecttitle.setText(getString(R.string.chooseposition));
        positionListView = (ListView) positionDialog.findViewById(R.id.positionlistview);
        // The adapter wraps the shared list, so a later refill plus notifyDataSetChanged is enough
        // to show results.
        positionAdapter = new PositionAdapter(this, list);
        positionListView.setAdapter(positionAdapter);
        positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                // Choosing a place stores its coordinates and name for publish and marks the
                // position as set. The name is shown under the text.
                positionSet = true;
                PositionVO positionVO = list.get(index);
                latitude = positionVO.getLatitude();
                longitude = positionVO.getLongitude();
                positionDes = positionVO.getAddress();
                positionTextView.setText(positionDes);
                positionDialog.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                positionDialog.dismiss();
            }
        });
        positionDialog.show();
        // Every way of closing the dialog (cancel, pick, or an error path) ends here and hands
        // control back to the text field.
        positionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                progressBar.setVisibility(View.INVISIBLE);
                etClick(null);
            }
        });

        // The activity-level spinner is also shown, and the dismiss listener or a result hides it.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the picker with the chosen file. The old preview bitmap is recycled before a
     * sampled one, sized to imageWidth by imageHeight, replaces it. If decoding yields nothing,
     * the preview is cleared but imageFile is still set.
     */
    @Override
    public void onImagePathSelected(String path) {
        int reqWidth = imageWidth;
        int reqHeight = imageHeight;
        imageView.setVisibility(View.VISIBLE);
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(path, reqWidth, reqHeight);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
        }

        // The full-size file is kept for upload, separate from the downsampled preview.
        imageFile = new File(path);
        if (photoFragment != null && photoFragment.isVisible()) {
            photoFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A missing result closes the dialog with an error toast.
        if (result == null) {
            Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
            if (positionDialog != null) {
                positionDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
            return;
        } else {
            // A reverse-geocode result means the fix is done. Later startLocation calls reuse the
            // existing client.
            needLocate = false;// 取得位置后不必再定位
        }
        if (list == null) {
            list = new ArrayList<PositionVO>();
        } else {

            list.clear();
        }
        List<PoiInfo> poiList = result.getPoiList();
        if (poiList == null) {
            Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
            if (positionDialog != null) {
                positionDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Places without a location are skipped, because publish needs their coordinates. Each
        // place's name becomes the address shown and sent.
        for (int i = 0; i < poiList.size(); i++) {
            PoiInfo poiInfo = poiList.get(i);
            if (poiInfo == null) {
                continue;
            }
            if (poiInfo.location == null) {
                continue;
            }
            PositionVO positionVO = new PositionVO();
            positionVO.setAddress(poiInfo.name);
            positionVO.setLatitude(poiInfo.location.latitude);
            positionVO.setLongitude(poiInfo.location.longitude);
            list.add(positionVO);
        }
        // If no usable place is left, the dialog closes with the same error toast.
        if (list.size() == 0) {
            Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
            if (positionDialog != null) {
                positionDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
        }
        // Location updates stop after the first usable answer, though the option asks for repeats
        // every 90000.
        if (locationClient != null) {
            locationClient.stop();
        }
        if (positionAdapter != null) {
            positionAdapter.notifyDataSetChanged();
        }
        if (dialogProgressBar != null)
            dialogProgressBar.setVisibility(View.INVISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Removes the attachment fully (preview and imageFile) and closes the change panel with the
     * animation that brings back the keyboard.
     */
    public void clearImage(View view) {
        showImage(null);
        imageFile = null;
        imageView.setVisibility(View.INVISIBLE);
        changePanel.setVisibility(View.GONE);
        changePanel.startAnimation(panelExitAnim);
    }

    public void changeImage(View view) {
        // The flag must be set before the animation starts; its end handler reads it to open the
        // picker.
        changingImage = true;
        changePanel.setVisibility(View.GONE);
        changePanel.startAnimation(changePhotoAnim);
    }

    /**
     * 退出时弹出提示窗口
     */
    public void confirmExit() {
        // Confirming leaves without setting a result, and the content is discarded.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(getString(R.string.confirm_cancle_announcement));
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOnConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideKeyboard();
                confirmDialog.dismiss();
                finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * True only when the trimmed text is empty, no image file is attached and no position is set.
     */
    public boolean isEmpty() {
        return "".equals(contentEditText.getText().toString().trim()) && imageFile == null && !positionSet;
    }

    public void clearPosition(View view) {
        // Once positionSet is false, publish and isEmpty ignore the stored coordinates and
        // description.
        positionSet = false;
        positionTextView.setText("");
    }
}
