/*
 * Builds the account screen and routes each of its rows to another screen or action. onCreateView
 * inflates the layout, and initViews looks up every child view into fields. initListener then
 * sends their clicks to onClick, which dispatches by view id, and populateUserInfo fills in name,
 * avatar, certification label and version and starts an asynchronous score request. onResume
 * measures the cache size on a worker thread on the first resume only. Scanner and user-info
 * results come back through onActivityResult, and the UIEventHandler methods refresh name, avatar,
 * micro-blog badge and certification label when those events are broadcast.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.FileUtils2;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.activities.account.CollectionActivity;
import com.neusoft.snap.activities.account.UserInfoActivity;
import com.neusoft.snap.activities.account.WeChatQRActivity;
import com.neusoft.snap.activities.feed.FeedListActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.qrcode.QrcodeCaptureActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.qrcode.QrcodeResultActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ShareDialog;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “我”页面
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View certifyLayout;
    private View clearCacheLayout;
    private View fileLayout;
    private TextView certifyStateText;
    private View asSnapLayout;
    private View collectionLayout;
    private View feedbackLayout;
    private View shareLayout;
    private View settingLayout;
    private View personalHomeLayout;
    private RelativeLayout feedAppsLayout;
    private RelativeLayout accountManageLayout;
    private View backLayout;
    private CircleImageView avatarImage;
    private TextView accountNameText;
    private TextView cacheSizeText;
    private TextView versionText;
    private TextView friendCircleNameText;
    /**
     * One shared loader instance draws the avatar in populateUserInfo, onActivityResult and
     * eventOnUpdateUserInfo.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Assigned in populateUserInfo and reused by the later avatar reloads, so every reload gets
     * the same fallback drawables and decoding settings.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Created once in initViews; onClick checks isAdded on this same instance before showing it.
     */
    private ShareDialog shareDialog;
    private View scanLayout;
    private View readHistoryLayout;
    private View scoreLayout;
    private View scoreRankingLayout;
    private TextView scoreText;

    /**
     * Badge on the micro-blog row: showSettingRedPoint makes it visible, and a click on the feed
     * apps row hides it again.
     */
    private TextView redBlogText;

    /**
     * H5应用视图
     */
    private View webLayout;

    /**
     * 新浪微博视图
     */
    private View weiboLayout;

    /**
     * 微信公众号视图
     */
    private View wechatLayout;

    /**
     * 第一次加载该页面
     */
    private boolean firstResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // initViews must run before initListener and populateUserInfo, since both dereference the
        // fields it assigns and would throw a NullPointerException on unset views.
        initViews(rootView);
        initListener();
        populateUserInfo(rootView);

        return rootView;
    }

    /**
     * 填充用户信息
     *
     * @param rootView
     */
    private void populateUserInfo(View rootView) {
        // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving avatar bitmap memory,
        // and IN_SAMPLE_POWER_OF_2 subsamples by powers of two while decoding. An empty URI shows
        // the default person icon and a failed load shows the transparent drawable.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.tranparent)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565). // 设置图片的解码类型
                        build();

        PersonalInfoVO userInfo = UserProfileManager.getInstance().getCurrentUser();

        // With no current user, name, avatar and certification label keep their layout defaults,
        // while everything after this block still runs.
        if (userInfo != null) {
            accountNameText.setText(userInfo.getUserName());
            String avatarUrl = UrlBuilder.getUserMobileLargeAvatarUrl(userInfo.getUserId());
            imageLoader.displayImage(avatarUrl, avatarImage, displayOptions);

            // The label is hidden first and the branches below only change its text. "0" and "3"
            // give the same pending-certification text, "1" gives certified and "2" gives awaiting
            // review; any other value leaves the text as laid out.
            certifyStateText.setVisibility(View.GONE);
            if (StringUtils2.equals(userInfo.getAuthentication(), "0")) {
                certifyStateText.setText("待认证");
            } else if (StringUtils2.equals(userInfo.getAuthentication(), "1")) {
                certifyStateText.setText("已认证");
            } else if (StringUtils2.equals(userInfo.getAuthentication(), "2")) {
                certifyStateText.setText("待审核");
            } else if (StringUtils2.equals(userInfo.getAuthentication(), "3")) {
                certifyStateText.setText("待认证");
            }
        }

        // The feed apps row is hidden here, though initListener still registers its click
        // listener.
        feedAppsLayout.setVisibility(View.GONE);
        friendCircleNameText.setText(UserProfileManager.getInstance().getFriendCircleName(getActivity()));
        // This fixed text is set straight after the one read from UserProfileManager, so the fixed
        // text is what the row shows.
        friendCircleNameText.setText("文联圈");
        rootView.findViewById(R.id.feed_view1).setVisibility(View.VISIBLE);

        // The about row's visibility follows the profile manager's flag alone.
        if (UserProfileManager.getInstance().isShowAbout()) {
            asSnapLayout.setVisibility(View.VISIBLE);
        } else {
            asSnapLayout.setVisibility(View.GONE);
        }

        // Stays blank until the worker thread started in onResume posts the measured size.
        cacheSizeText.setText("");
        // For example, a version of "3.2" is shown as "v 3.2".
        versionText.setText("v " + AppUtils.getAppVersion(getActivity()));

        loadScore();
    }

    /**
     * Sends an asynchronous GET to the score URL. Only a response whose "code" string equals "0"
     * updates the text, reading the int "data" with 0 as the default, so a missing data field
     * shows "0". A missing "code" throws a JSONException, which is logged and leaves the score
     * text unchanged. Failures are ignored, so the text keeps whatever it held before.
     */
    private void loadScore() {
        HttpRequestUtils.getAbsolute(UrlBuilder.getScoreSumUrl(), new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (TextUtils.equals("0", response.getString("code"))) {
                        int score = JsonUtils.getInt(response, "data", 0);
                        scoreText.setText(score + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    /**
     * Every row shares this fragment as its listener. A new row needs both a registration here and
     * a matching id branch in onClick.
     */
    private void initListener() {
        backLayout.setOnClickListener(this);
        personalHomeLayout.setOnClickListener(this);
        accountManageLayout.setOnClickListener(this);
        certifyLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        feedAppsLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        asSnapLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        readHistoryLayout.setOnClickListener(this);
        webLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        scoreRankingLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Walking both cache directories can be slow, so it runs off the UI thread and posts the
        // result back. The getActivity check skips the post when the fragment is detached by the
        // time the walk finishes.
        if (firstResume) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String cacheSize = getCacheSize();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cacheSizeText.setText(cacheSize);
                            }
                        });
                    }
                }
            }).start();
        }

        // Cleared after every resume, the first included, so later resumes never re-measure; after
        // that, the label only changes when the clear dialog sets it to "0B".
        firstResume = false;
    }

    private void initViews(View rootView) {
        SnapTitleBar titleBar = (SnapTitleBar) rootView.findViewById(R.id.more_title_bar);
        // The title bar's left button finishes the host activity, the same action as the back
        // layout in onClick.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineFragment.this.getActivity().finish();
            }
        });

        backLayout = rootView.findViewById(R.id.mine_fragment_back);

        accountManageLayout = (RelativeLayout) rootView.findViewById(R.id.acount_manage);
        avatarImage = (CircleImageView) rootView.findViewById(R.id.acount_img);
        accountNameText = (TextView) rootView.findViewById(R.id.tv_account);

        personalHomeLayout = rootView.findViewById(R.id.more_personal_home_layout);

        certifyLayout = rootView.findViewById(R.id.more_certify_layout);
        certifyStateText = (TextView) rootView.findViewById(R.id.more_certify_state);

        scanLayout = rootView.findViewById(R.id.more_scan_layout);
        fileLayout = rootView.findViewById(R.id.more_file_layout);

        feedAppsLayout = (RelativeLayout) rootView.findViewById(R.id.feed_apps);
        readHistoryLayout = rootView.findViewById(R.id.read_history_layout);
        friendCircleNameText = (TextView) rootView.findViewById(R.id.friendCircleName);

        collectionLayout = rootView.findViewById(R.id.more_collection_layout);

        clearCacheLayout = rootView.findViewById(R.id.clear_cache);
        cacheSizeText = (TextView) rootView.findViewById(R.id.cache_size);

        asSnapLayout = rootView.findViewById(R.id.as_snap);
        versionText = (TextView) rootView.findViewById(R.id.tv_snap_version);

        shareLayout = rootView.findViewById(R.id.more_share);
        feedbackLayout = rootView.findViewById(R.id.more_feed_back);
        settingLayout = rootView.findViewById(R.id.setting);
        // Built here rather than on each click, so the isAdded guard in onClick always checks the
        // dialog that was shown.
        shareDialog = new ShareDialog();
        shareDialog.setMessageOnly(true);
        redBlogText = (TextView) rootView.findViewById(R.id.redBlogTextView);
        webLayout = rootView.findViewById(R.id.mine_bottom_web);
        weiboLayout = rootView.findViewById(R.id.mine_bottom_weibo);
        wechatLayout = rootView.findViewById(R.id.mine_bottom_wechat);
        scoreLayout = rootView.findViewById(R.id.more_score_layout);
        scoreRankingLayout = rootView.findViewById(R.id.more_score_ranking_layout);
        scoreText = (TextView) rootView.findViewById(R.id.tv_score);
    }

    @Override
    public void onClick(View view) {
        // Ids are matched in order, and an id with no branch is ignored.
        int id = view.getId();
        if (id == R.id.mine_fragment_back) {
            getActivity().finish();
        } else if (id == R.id.clear_cache) {
            // The size is measured on the UI thread here. The empty-cache toast depends on the
            // formatted text being exactly "0B", and the dialog receives a second, fresh
            // measurement.
            String sizeString = getCacheSize();
            if ("0B".equals(sizeString)) {
                Toast.makeText(getActivity(), R.string.cache_null, Toast.LENGTH_SHORT).show();
            } else {
                showClearCacheDialog(getCacheSize());
            }

        } else if (id == R.id.more_personal_home_layout) {
            // Without a network, a toast is shown and the personal home page is never opened.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastOnUiThread(context, getString(R.string.network_error));
                return;
            }

            Intent intent = new Intent(getActivity(), CommunityActivity.class);
            intent.putExtra("isKnowledgeHome", true);
            // CommunityActivity receives isKnowledgeHome true and the id from getUserId2.
            intent.putExtra("id", UserProfileManager.getInstance().getUserId2());
            startActivity(intent);
        } else if (id == R.id.more_certify_layout) {
            Intent intent = new Intent(getActivity(), WenLianCertifyActivity.class);
            startActivity(intent);
        } else if (id == R.id.setting) {
            ContactUtils.openFragmentActivity(getActivity(), SettingFragment.class, null);
        } else if (id == R.id.feed_apps) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FeedListActivity.class);
            // The badge is hidden and DisMissMicroBlog is broadcast so other handlers can clear
            // their badges too, before the feed list opens.
            redBlogText.setVisibility(View.INVISIBLE);
            UIEvent uiEvent = new UIEvent();
            uiEvent.setType(UIEventType.DisMissMicroBlog);
            UIEventManager.getInstance().broadcast(uiEvent);
            startActivity(intent);
        } else if (id == R.id.more_collection_layout) {
            Intent i = new Intent(getActivity(), CollectionActivity.class);
            startActivity(i);
        } else if (id == R.id.acount_manage) {
            Intent intent = new Intent().setClass(getActivity(), UserInfoActivity.class);
            // Request code 0 is sent, but the avatar refresh in onActivityResult tests only the
            // result code -8, not this request code.
            startActivityForResult(intent, 0);

        } else if (id == R.id.as_snap) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), H5AppActivity.class);
            intent.putExtra("H5_URL",
                    "http://cloud.arts-platform.example/snap-manager/rest/staticpage/getView?id=46cb26a5-ea70-4d2e-b4be-4b3348940c65");
            startActivity(intent);
        } else if (id == R.id.more_share) {
            // Guards against showing the same fragment dialog twice when the row is tapped again
            // while it is still attached.
            if (!shareDialog.isAdded()) {
                shareDialog.show(getActivity().getSupportFragmentManager(), "share_dialog");
            }

        } else if (id == R.id.more_feed_back) {
            startActivity((new Intent(getActivity(), FeedbackActivity.class)));
            AnalyticsUtil.eventCustom("FEEDBACK");
        } else if (id == R.id.more_scan_layout) {
            // Request code 10 routes the scanned text to the dispatch branch in onActivityResult.
            startActivityForResult(new Intent(getActivity(), QrcodeCaptureActivity.class), 10);
        } else if (id == R.id.more_file_layout) {

            // 云盘
            Intent intent = new Intent();
            // The online disk starts at path id "0", with the app's disk name as the path name.
            intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
            intent.putExtra(PanHelper.CURRENT_PATH_NAME, getString(R.string.appname_pan));
            intent.setClass(getActivity(), OnlineDiskActivity.class);
            startActivity(intent);

        } else if (id == R.id.read_history_layout) {
            Intent intent = new Intent();
            // Read history opens through ContactUtils.openH5App instead of startActivity, with a
            // fixed title taken from resources.
            intent.putExtra("H5_URL", UrlBuilder.getMicroinfoHistoryUrl());
            intent.putExtra("H5_TITLE", getActivity().getResources().getString(R.string.read_history));
            intent.putExtra("H5_TITLE_FIX_FLAG", true);
            ContactUtils.openH5App(getActivity(), intent);
        } else if (id == R.id.mine_bottom_web) {
            Intent intent = new Intent(context, H5AppActivity.class);
            intent.putExtra("H5_URL", "http://www.arts-federation.example");
            startActivity(intent);
        } else if (id == R.id.mine_bottom_weibo) {
            Intent intent = new Intent(context, H5AppActivity.class);
            intent.putExtra("H5_URL", "https://weibo.com/u/1000000000");
            startActivity(intent);
        } else if (id == R.id.mine_bottom_wechat) {
            Intent intent = new Intent(context, WeChatQRActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_score_layout) {
            Intent intent = new Intent(context, H5AppActivity.class);
            intent.putExtra("H5_URL", UrlBuilder.getScoreMailListUrl());
            intent.putExtra("H5_TITLE", "积分统计");
            intent.putExtra("H5_TITLE_FIX_FLAG", true);
            // Score statistics and score ranking pass the same extras and differ only in URL and
            // title.
            intent.putExtra("H5_COOKIECO_FLAG", true);
            startActivity(intent);
        } else if (id == R.id.more_score_ranking_layout) {
            Intent intent = new Intent(context, H5AppActivity.class);
            intent.putExtra("H5_URL", UrlBuilder.getScoreRankListUrl());
            intent.putExtra("H5_TITLE", "积分排名");
            intent.putExtra("H5_TITLE_FIX_FLAG", true);
            intent.putExtra("H5_COOKIECO_FLAG", true);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch tests only the result code and ignores requestCode, so it runs for any
        // request that returns -8. It shows the first entry of the current user's avatar list.
        if (resultCode == -8
                && UserProfileManager.getInstance().getCurrentUser().getAvatars() != null) {
            String avatarUrl = UserProfileManager.getInstance().getCurrentUser().getAvatars().get(0);
            imageLoader.displayImage(avatarUrl, avatarImage, displayOptions);
        } else if (requestCode == 10) {
            // -1 is Activity.RESULT_OK; the scanner returns the decoded text in the "result"
            // extra.
            if (resultCode == -1) {
                String qrCodeStr = data.getStringExtra("result");

                // The order of prefix tests decides routing. Any text starting with "WEBIM",
                // including "WEBIM,http…", takes this first branch. Next, http or https links in
                // any letter case open through openUrl, then QRCard or GroupQRCard texts go to
                // QrCardUtils. Everything else opens the generic result page.
                if (StringUtils2.startsWith2(qrCodeStr, "WEBIM")) {
                    startActivity(new Intent(getActivity(), QrcodeLoginResultActivity.class).putExtra("qrCodeStr",
                            qrCodeStr));
                } else if (StringUtils2.startsWith2(qrCodeStr, "WEBIM,http")) {
                    startActivity(new Intent(getActivity(), QrcodeLoginResultActivity.class).putExtra("qrCodeStr",
                            qrCodeStr));
                } else if (StringUtils2.startsWithIgnoreCase(qrCodeStr, "http://")
                        || StringUtils2.startsWithIgnoreCase(qrCodeStr, "https://")) {
                    ContactUtils.openUrl(getActivity(), qrCodeStr);
                } else if ((StringUtils2.startsWith2(qrCodeStr, "QRCard"))
                        || (StringUtils2.startsWith2(qrCodeStr, "GroupQRCard"))) {
                    QrCardUtils.handleQrCard(context, qrCodeStr);
                } else {
                    Intent resultQrIntent = new Intent(getActivity(), QrcodeResultActivity.class).putExtra(
                            "qrCodeStr", qrCodeStr);
                    // Request code 11 lets the result page ask for another scan through the branch
                    // below.
                    startActivityForResult(resultQrIntent, 11);
                }
            }
        } else if (requestCode == 11) {
            if (resultCode == -1 && data != null) {
                // cmd is -1 when the extra is absent. Only 1 reopens the scanner with request code
                // 10, so the next scan goes through the prefix dispatch again.
                int cmd = data.getIntExtra("cmd", -1);
                // 结果页要求重新扫描
                if (cmd == 1) {
                    startActivityForResult(new Intent(getActivity(), QrcodeCaptureActivity.class), 10);
                }
            }
        }
    }

    /**
     * Returns the external cache directory first, then the internal one. Detachment or any
     * exception gives an empty array, so sizing and deletion walk nothing. getExternalCacheDir can
     * return null when shared storage is unavailable, so the first entry may be null.
     */
    private File[] getCacheDirs() {
        if (getActivity() != null) {
            try {
                return new File[]{getActivity().getExternalCacheDir(), getActivity().getCacheDir()};
            } catch (Exception e) {
                e.printStackTrace();
                return new File[]{};
            }
        } else {
            return new File[]{};
        }
    }

    private String getCacheSize() {
        // Both directories are summed into one byte count before formatting, so the label shows a
        // single combined size.
        long size = FileUtils2.getTotalSize(getCacheDirs());
        return StringUtils2.formatFileSize(size);
    }

    /**
     * Deletion runs on a worker thread with no callback, so callers cannot tell when or whether it
     * finished.
     */
    private void clearCache() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileUtils2.deleteFiles(getCacheDirs());
            }
        }).start();
    }

    public void showClearCacheDialog(String cacheSize) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        // The size is substituted into the confirm_clear_cache string, and the result is parsed as
        // HTML so any markup in the string is rendered.
        confirmDialog.setContent(Html.fromHtml(getResources().getString(R.string.confirm_clear_cache, cacheSize)));
        confirmDialog.setTitle(R.string.clear_cache_2);
        confirmDialog.setOkButtonText(getResources().getString(R.string.clear_cache_2));
        confirmDialog.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set to "0B" right away, without waiting for the background deletion
                // or measuring again.
                confirmDialog.dismiss();
                clearCache();
                cacheSizeText.setText("0B");
            }
        });
        confirmDialog.show();

    }

    // =========================================== Event
    // Handler============================================

    @UIEventHandler(UIEventType.UpdateUserInfoMsg)
    public void eventOnUpdateUserInfo(UIEvent event) {
        // Null checks cover events that arrive before onCreateView has assigned the views. This
        // avatar URL is built from getUserId2, while populateUserInfo uses the user object's
        // getUserId.
        if (accountNameText != null) {
            accountNameText.setText(UserProfileManager.getInstance().getCurrentUser().getUserName());
        }
        if (avatarImage != null) {
            String avatarUrl = UrlBuilder.getUserMobileLargeAvatarUrl(UserProfileManager.getInstance().getUserId2());
            imageLoader.displayImage(avatarUrl, avatarImage, displayOptions);
        }
    }

    @UIEventHandler(UIEventType.RefreshMicroBlog)
    public void showSettingRedPoint(UIEvent event) {
        // Reset to invisible when the feed apps row is clicked in onClick.
        redBlogText.setVisibility(View.VISIBLE);
    }

    /**
     * 文联认证
     * @param event
     */
    @UIEventHandler(UIEventType.WenLianAuthStateMsg)
    public void updateWenLianAuthState(final UIEvent event) {
        // The work is posted to the UI thread so the label can be updated even when the event is
        // delivered on another thread. The state comes from the event's WEN_LIAN_AUTHEN_STATE
        // value and uses the same code-to-text mapping as populateUserInfo.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (certifyStateText != null) {
                        String authState = event.getString("WEN_LIAN_AUTHEN_STATE");
                        certifyStateText.setVisibility(View.GONE);
                        if (StringUtils2.equals(authState, "0")) {
                            certifyStateText.setText("待认证");
                        } else if (StringUtils2.equals(authState, "1")) {
                            certifyStateText.setText("已认证");
                        } else if (StringUtils2.equals(authState, "2")) {
                            certifyStateText.setText("待审核");
                        } else if (StringUtils2.equals(authState, "3")) {
                            certifyStateText.setText("待认证");
                        }
                    }
                }
            });
        }
    }

}
