/*
 * Shows one feed post with its comments and lets the user like it, favorite it, comment, reply,
 * delete and pick a best answer. onCreate reads the intent extras, builds the views and calls
 * loadFeedDetail. On a first load that call binds the post and counts and then chains to
 * loadComments, which attaches the list adapter. Each action posts a small JSON body through
 * HttpRequestUtils.uploadApi and then updates the shared mFeedDetailVO, mCommentVOs, counters and
 * icons from the response. Leaving the screen broadcasts the current like text, comment count and
 * flags back to the list that opened it, and sets a result.
 */
package com.neusoft.snap.activities.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.ImageShowActivity;
import com.neusoft.snap.activities.LocationMapActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.reponse.CommentResponse;
import com.neusoft.snap.reponse.FeedDetailResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.richtext.MentionInserter;
import com.neusoft.snap.utils.richtext.TextLinkifier;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.pulltorefresh.PullToRefreshBase;
import com.neusoft.snap.views.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.neusoft.snap.views.pulltorefresh.PullToRefreshScrollView;
import com.neusoft.snap.vo.CommentVO;
import com.neusoft.snap.vo.FeedDetailVO;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. onClick dispatches on the clicked view's id, and that
 * covers the bottom bar, the input buttons, the delete panel and the reply, delete and best
 * buttons that CommentAdapter wires on each row.
 */
public class FeedDetailActivity extends NmafFragmentActivity implements OnClickListener {
    private SnapTitleBar titleBar;
    private RelativeLayout feedLayout;
    private CircleImageView portraitImage;
    private TextView nameText;
    private TextView timeText;
    private TextView fromText;
    private ImageView feedImage;
    private ImageView feedFlagImage;
    private TextView feedText;
    private TextView locationText;
    private TextView fileText;
    private LinearLayout locationLayout;
    private RelativeLayout fileLayout;
    private RelativeLayout bestAnswerLayout;
    private CircleImageView bestAnswerAvatar;
    private TextView bestAnswerName;
    private TextView bestAnswerTime;
    private TextView bestAnswerContent;
    private RelativeLayout commentHeadLayout;
    private TextView commentCountText;
    private RelativeLayout listLayout;
    private StretchedListView commentListView;
    /**
     * Reads mCommentVOs through the outer field on every call, so swapping that list reference and
     * calling notifyDataSetChanged is enough to refresh the rows.
     */
    private CommentAdapter commentAdapter;
    private RelativeLayout commentLayout;
    private EditText commentEdit;
    private RelativeLayout inputLayout;
    private TextView wordCountText;
    private Button atButton;
    private Button topicButton;
    private Button supportButton;
    private LinearLayout bottomLayout;
    private ImageView commentIcon;
    private TextView commentText;
    private ImageView collectIcon;
    private ImageView favorIcon;
    private TextView favorText;
    private RelativeLayout panelLayout;
    private LinearLayout panelContentLayout;
    private Button deleteCommentButton;
    private Button cancelButton;
    /**
     * Slide-in and slide-out animations for the bottom delete panel, loaded once in
     * initAnimations.
     */
    private Animation panelShowAnimation;
    private Animation panelHideAnimation;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * Played on the favorite or like icon at the moment of the tap, before the server has
     * answered.
     */
    private Animation favorAnimation;
    private View rootView;
    /**
     * Shown only while a first load is running. It is hidden by the first-load comment request's
     * onFinish, or by any error branch in loadFeedDetail.
     */
    private RelativeLayout progressBar;

    /**
     * Reused by every form-style request, so each load method builds a fresh instance before
     * posting.
     */
    private RequestParams requestParams;
    /**
     * JSON body shared by all uploadApi calls. Each action method replaces it before building its
     * entity.
     */
    private JSONObject requestJson;
    private FeedDetailResponse feedDetailResponse;
    private CommentResponse commentResponse;
    /**
     * Looked up again on every keyboard toggle rather than once at startup.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Comes from the intent and is sent as "id" to both the detail and the comment-list endpoints.
     * Callbacks use FeedDetailActivity.this.id because the load methods have a parameter with the
     * same name.
     */
    private String id; // 动态ID(图文，文件，位置）
    /**
     * Stays null until the first successful detail response. Click handlers that need it return
     * early while it is null.
     */
    private FeedDetailVO mFeedDetailVO; // 当前动态VO
    /**
     * Relative endpoint paths passed to HttpRequestUtils. Only the detail and comment-list paths
     * use postApi with form params; the others go through uploadApi with a JSON body.
     */
    private String feedDetailApi = "microblog/original";// 获取动态详情
    private String supportApi = "feed/support";// 点赞
    private String unsupportApi = "feed/unsupport";// 取消点赞
    private String favoriteDeclareApi = "feed/favorite/declare";// 收藏
    private String favoriteCancelApi = "feed/favorite/cancel";// 取消收藏
    private String deleteFeedApi = "feed/delete";// 删除动态
    private String commentObtainApi = "comment/obtain";// 获取动态评论
    private String commentPublishApi = "comment/publish";// 发布评论（可以回复评论人）
    private String commentDeleteApi = "comment/delete";// 删除评论
    private String bestAnswerApi = "microblog/question/adopt";// 选择最佳评论
    /**
     * The reference is replaced by a freshly parsed list on every comment load, and the best
     * answer is taken out of it. Its size therefore counts only the comments shown in the list.
     */
    private List<CommentVO> mCommentVOs = new ArrayList<CommentVO>();
    /**
     * Set from the server's comment amount in refreshCounts, then overwritten by the list size in
     * loadComments, then decremented locally after each successful delete.
     */
    private int commentCount = 0; // 评论总数
    /**
     * Parsed from the server's support amount and then moved by one on each successful like or
     * unlike, without refetching the post.
     */
    private int supportCount = 0; // 点赞总数
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    /**
     * Holds the comment targeted by the delete panel or the best-answer button. The delete button
     * reads it only while flag is false.
     */
    private String commentId = null; // 当前需删除的评论（或动态）ID
    private String replyText = null; // 需回复的文字
    /**
     * Chooses what the shared panel button deletes: true means the post itself (set by the title
     * bar's right button), false means selectedComment's comment (set by a row's delete link).
     */
    private boolean flag = true; // 是否为动态删除
    /**
     * "1" opens the keyboard once the first comment list arrives, and it is then reset to "0" so
     * later refreshes do not open it again. A missing extra leaves it null, which behaves like
     * "0".
     */
    private String commentExtra = "0"; // 获取发表评论传入的额外参数
    private String ordinaryFeedType = "Microblog_Published_Ordinary"; // 普通动态类型值
    private String questionFeedType = "Microblog_Published_Question"; // 提问动态类型值
    private String commendFeedType = "Microblog_Published_Commend"; // 推荐动态类型值
    /**
     * Cleared before the @ picker opens, so the text survives the keyboard hiding while the picker
     * is on screen. It is set back to true whenever the keyboard shows again.
     */
    private boolean shouldClearInput = true; // 动态评论是否置空
    private CommentVO selectedComment; // 当前操作的评论

    /**
     * pos comes from the intent and goes back in broadcasts and results so the caller can find its
     * row. The *Pos fields copy it when the matching server call succeeds.
     */
    private int position = -1; // 删除的动态位置
    private int supportedPos = -1; // 新增点赞的动态位置（点赞接口使用）
    private int unsupportedPos = -1; // 取消的点赞动态位置（取消点赞接口使用）
    private int favoritedPos = -1; // 新增收藏的动态位置（收藏接口使用）
    private int unfavoritedPos = -1; // 取消的收藏动态位置（取消收藏接口使用）
    private int commentedPos = -1; // 发表评论的动态位置（发表评论接口使用）
    private int deletedCommentPos = -1; // 删除评论的动态位置（删除评论接口使用）
    private int pos = -1; // 当前动态位置

    /**
     * Written by every response handler in turn. Whatever response ran last decides the value,
     * including for the String returned by the action methods.
     */
    private String code = "";
    private String msg = "";

    /**
     * These two flags, read in initView, decide which profile screen the author avatar opens. The
     * title bar's back button also uses isPersonal to pick which broadcast action to send.
     */
    private boolean isPersonal = false; // 是否为个人主页跳转
    private boolean isFromContact = false; // 是否来自通讯录

    /**
     * Filled by bindFeed. The author click listeners and the comment-row header use them to tell
     * whether the tapped user wrote the post.
     */
    private String authorId = ""; // 动态作者ID
    private String authorName = "";// 动态作者名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_text_layout);

        // 跳转类型（是否为通讯录跳转）
        isFromContact = getIntent().getBooleanExtra("isFromContact", false);
        // The extras must be read before initView, because initView already uses isFromContact and
        // isPersonal to choose the avatar listeners.
        Log.e("detail==isContactList", "" + isFromContact);

        // 动态ID
        id = getIntent().getStringExtra("id");
        // 是否传递额外值，获取发表评论是否打开（1为打开，0为不打开）
        commentExtra = getIntent().getStringExtra("comment");
        // 是否为个人主页跳转
        isPersonal = getIntent().getBooleanExtra("isPersonalStr", false);
        // 当前动态位置（返回时使用）
        pos = getIntent().getIntExtra("pos", -1);

        // Empty or failed URLs fall back to a transparent drawable. Decoding is sampled down by
        // powers of two and uses RGB_565, which takes half the memory of ARGB_8888, with both
        // memory and disk caching on.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0).showImageForEmptyUri(R.drawable.tranparent).showImageOnFail(R.drawable.tranparent).cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Order matters: initListeners and initAnimations attach to views and buttons that
        // initView looks up, so they would hit null fields if run first.
        initView();// 初始化布局
        initListeners();// 初始化监听器
        initAnimations();// 初始化面板动画

        // 获取动态详情（首次加载）
        loadFeedDetail(feedDetailApi, id, true);

        // 点赞动画
        favorAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_favor);

        // 输入法状态监听
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height of the whole window minus the activity root. For example, a 1920 window
                // with a 1100 root gives 820, which counts as keyboard shown; with no keyboard the
                // gap is only the system bars.
                int rootInvisibleHeight = rootView.getRootView().getHeight() - rootView.getHeight();
                // Keyboard open: show the input row and focus the edit field, hide the action bar,
                // and re-arm clearing for the next close.
                if (rootInvisibleHeight > 100) {
                    commentHeadLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                    commentEdit.setFocusable(true);
                    commentEdit.requestFocus();
                    bottomLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.VISIBLE);
                    shouldClearInput = true;
                } else {
                    // Keyboard closed: the comment header shows only when the list has rows. The
                    // input text is wiped unless the @ button has just cleared shouldClearInput.
                    if (mCommentVOs.size() == 0) {
                        commentHeadLayout.setVisibility(View.GONE);
                    } else {
                        commentHeadLayout.setVisibility(View.VISIBLE);
                    }
                    commentLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                    if (shouldClearInput) {
                        commentEdit.setText("");
                    }
                }
            }
        });
    }

    private void initView() {
        // 标题栏
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        // Hidden until loadFeedDetail confirms that the current user wrote the post. The right
        // button opens the delete-post panel.
        titleBar.hideRightLayout();
        // 设置返回键监听器
        titleBar.setLeftLayoutClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back button reports to the personal-page receiver when opened from a
                // personal page, and to the feed-list receiver otherwise. It then finishes with
                // the same result code that onBackPressed uses.
                if (isPersonal) {
                    sendPersonalBroadcast(0);
                } else {
                    sendFeedDetailBroadcast(0);
                }
                Log.e("设置回调", "头部回调");
                Intent intent = new Intent();
                setResult(-9, intent);
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // flag must be set before the panel opens, because onClick checks it when the
                // panel's delete button is tapped.
                flag = true;
                showCommentPanel();
                deleteCommentButton.setText("删除动态");
            }
        });

        // 动态详情区
        feedLayout = (RelativeLayout) findViewById(R.id.itemFeedLayout);
        // Kept hidden until a successful detail response arrives, so empty fields never flash on
        // screen.
        feedLayout.setVisibility(View.GONE);
        portraitImage = (CircleImageView) findViewById(R.id.portraitFeed);
        //判断是否来自通讯录跳转
        nameText = (TextView) findViewById(R.id.itemNameFeed);

        // Contact or personal-page entries open the contact detail screen for the author; any
        // other entry opens the author's personal home page.
        if (isFromContact || isPersonal) {
            portraitImage.setOnClickListener(contactClickListener);
            nameText.setOnClickListener(contactClickListener);
        } else {
            portraitImage.setOnClickListener(authorClickListener);
            nameText.setOnClickListener(authorClickListener);
        }

        timeText = (TextView) findViewById(R.id.itemTimeTxt);
        fromText = (TextView) findViewById(R.id.itemFromTxt);
        feedImage = (ImageView) findViewById(R.id.imgFeed);
        feedFlagImage = (ImageView) findViewById(R.id.feedFlag);
        feedText = (TextView) findViewById(R.id.feedTxt);
        locationText = (TextView) findViewById(R.id.locTxt);
        fileText = (TextView) findViewById(R.id.fileTxt);
        locationLayout = (LinearLayout) findViewById(R.id.locationLout);
        fileLayout = (RelativeLayout) findViewById(R.id.fileLout);

        // 最佳答案区
        bestAnswerLayout = (RelativeLayout) findViewById(R.id.rl_best);
        bestAnswerAvatar = (CircleImageView) findViewById(R.id.cimg_bestanswer);
        bestAnswerName = (TextView) findViewById(R.id.tv_name);
        bestAnswerTime = (TextView) findViewById(R.id.tv_time);
        bestAnswerContent = (TextView) findViewById(R.id.tv_content);

        // 评论区
        commentHeadLayout = (RelativeLayout) findViewById(R.id.rl_head);
        commentCountText = (TextView) findViewById(R.id.tv_comment_cot);

        listLayout = (RelativeLayout) findViewById(R.id.rl_list);
        listLayout.setVisibility(View.VISIBLE);

        commentListView = (StretchedListView) findViewById(R.id.mListView);
        // The adapter is created here but attached to the list only on the first successful
        // comment load, when mFeedDetailVO is already set, because getView reads it.
        commentAdapter = new CommentAdapter();

        // 输入区
        commentLayout = (RelativeLayout) findViewById(R.id.rl_com);
        commentEdit = (EditText) findViewById(R.id.et_com);
        inputLayout = (RelativeLayout) findViewById(R.id.rl_input);
        wordCountText = (TextView) findViewById(R.id.tv_count);
        atButton = (Button) findViewById(R.id.bt_at);
        topicButton = (Button) findViewById(R.id.bt_topic);
        supportButton = (Button) findViewById(R.id.bt_support);

        // 底部面板
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        commentText = (TextView) findViewById(R.id.tv_comment);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        favorIcon = (ImageView) findViewById(R.id.iv_favor);
        favorText = (TextView) findViewById(R.id.tv_favor);

        // 删除面板
        panelLayout = (RelativeLayout) findViewById(R.id.rl_panel);
        panelContentLayout = (LinearLayout) findViewById(R.id.panelContent);
        deleteCommentButton = (Button) findViewById(R.id.bt_delete_comment);
        cancelButton = (Button) findViewById(R.id.bt_cancle);

        // 根视图
        rootView = findViewById(R.id.activityRoot);

        // 下拉刷新
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mScrollView);

        // 加载框
        progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
    }

    private void initListeners() {
        deleteCommentButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        panelLayout.setOnClickListener(this);

        atButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);

        findViewById(R.id.lay_collect).setOnClickListener(this);
        findViewById(R.id.lay_comment).setOnClickListener(this);
        findViewById(R.id.lay_favor).setOnClickListener(this);

        // TextLengthWatcher is an inner class of ReleaseTrendsActivity, so an instance of that
        // activity is created just to construct it. The watcher gets the edit field, 70 and the
        // counter view.
        commentEdit.addTextChangedListener(new ReleaseTrendsActivity().new TextLengthWatcher(commentEdit, 70, wordCountText));

        feedImage.setOnClickListener(this);

        // 刷新
        refreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 刷新评论列表（非首次加载）
                loadComments(commentObtainApi, id, false);
                // 刷新计数
                refreshCounts();
            }
        });

        locationLayout.setOnClickListener(this);
    }

    private void initAnimations() {
        panelShowAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        panelHideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String name = data.getStringExtra("name");
            MentionInserter.insertMention(commentEdit, 0, name);

            // Refocusing and toggling the keyboard reopens input after returning from the picker.
            // That fires the layout listener, which shows the input row again.
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            commentEdit.requestFocus();
            // 显示输入法
            showInputKeyboard();
            // Posted so the scroll runs after the layout pass that the keyboard triggers;
            // scrolling before it would be undone.
            refreshScrollView.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) refreshScrollView.getRefreshableView()).fullScroll(ScrollView.FOCUS_UP);//移动到顶部
                }
            });
        }
    }

    /**
     * 获取动态的详细信息（动态接口，动态ID，是否首次加载）
     */
    private void loadFeedDetail(String feedDetailApi, String id, final boolean firstLoad) {
        // Sent as a form parameter via postApi, unlike the action calls, which send JSON bodies.
        requestParams = new RequestParams();
        requestParams.put("id", id);
        HttpRequestUtils.postApi(feedDetailApi, requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Refreshes after choosing a best answer pass false, so no spinner covers the
                // screen.
                if (firstLoad) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // If the response lacks "code" or "msg", the exception is only logged and the
                    // branch below tests whatever value the shared code field already held.
                    code = response.getString("code");
                    msg = response.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("0".equals(code)) {
                    Log.e("", "");
                    feedDetailResponse = new FeedDetailResponse();
                    feedDetailResponse.parseJson(response);
                    mFeedDetailVO = feedDetailResponse.getmFeedDetailVO();
                    // The feed area is shown as soon as the server reports success, even if the
                    // parsed post turns out to be empty below.
                    feedLayout.setVisibility(View.VISIBLE);
                    if (mFeedDetailVO != null) {
                        // A missing user name, whether null or the literal "null" from the server
                        // JSON, is treated as no post: the spinner is hidden and nothing is bound
                        // or loaded.
                        if (mFeedDetailVO.getUserName() == null || "null".equals(mFeedDetailVO.getUserName())) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            bindFeed(mFeedDetailVO);
                            refreshCounts();
                            // Compares user names, not ids, to decide whether the delete-post
                            // entry on the title bar is offered.
                            if (mFeedDetailVO.getUserName().equals(UserProfileManager.getInstance().getCurrentUser().getUserName())) {
                                titleBar.showRightLayout();
                            } else {
                                titleBar.hideRightLayout();
                            }

                            // Only the first load chains to the comment list, and that request's
                            // onFinish hides the spinner. Later reloads just redraw rows, because
                            // the new bestAnswerId changes whether best buttons show.
                            if (firstLoad) {
                                // 加载该动态评论列表
                                loadComments(commentObtainApi, FeedDetailActivity.this.id, true);
                            } else {
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        Toast.makeText(FeedDetailActivity.this, "动态为空", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }


                } else {
                    // A non-zero code shows the server's own message.
                    Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(FeedDetailActivity.this, "动态获取失败", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 绑定动态数据
     */
    private void bindFeed(FeedDetailVO feedDetailVO) {
        if (feedDetailVO != null) {
            // The avatar URL is built from the user id by UrlBuilder rather than taken from the
            // response.
            imageLoader.displayImage(UrlBuilder.getUserMobileMiddleAvatarUrl(feedDetailVO.getUserId()), portraitImage, imageOptions);
            authorName = feedDetailVO.getUserName();
            authorId = feedDetailVO.getUserId();
            nameText.setText(authorName);
            // The server sends absent values as the string "null", so both that and a real null
            // are checked before formatting.
            if ("null".equals(feedDetailVO.getCreateTime()) || feedDetailVO.getCreateTime() == null) {
                timeText.setText("");
            } else {
                timeText.setText(formatTime(feedDetailVO.getCreateTime()));
            }
            // Only the literal "null" hides the scope label; any other value is shown as given.
            if ("null".equals(feedDetailVO.getScopeName())) {
                fromText.setVisibility(View.GONE);
                fromText.setText("");
            } else {
                fromText.setVisibility(View.VISIBLE);
                fromText.setText(feedDetailVO.getScopeName());
            }
            // A null thumbnail hides the image view, while any non-null URL is handed to the
            // loader.
            if (feedDetailVO.getMthumbnailUrl() != null) {
                loadImage(feedDetailVO.getMthumbnailUrl(), feedImage);
            } else {
                feedImage.setVisibility(View.GONE);
            }
            // Ordinary posts have no flag. Question posts show the question icon. Recommended
            // posts pick one of five icons from commendType p1 to p5.
            if (ordinaryFeedType.equals(feedDetailVO.getFeedType())) {
                feedFlagImage.setVisibility(View.GONE);
            } else if (questionFeedType.equals(feedDetailVO.getFeedType())) {
                feedFlagImage.setBackgroundResource(R.drawable.askwhy);
                feedFlagImage.setVisibility(View.VISIBLE);
            } else if (commendFeedType.equals(feedDetailVO.getFeedType())) {
                if ("p1".equals(feedDetailVO.getCommendType())) {
                    feedFlagImage.setBackgroundResource(R.drawable.popgood);
                } else if ("p2".equals(feedDetailVO.getCommendType())) {
                    feedFlagImage.setBackgroundResource(R.drawable.popcup);
                } else if ("p3".equals(feedDetailVO.getCommendType())) {
                    feedFlagImage.setBackgroundResource(R.drawable.popstar);
                } else if ("p4".equals(feedDetailVO.getCommendType())) {
                    feedFlagImage.setBackgroundResource(R.drawable.popsound);
                } else if ("p5".equals(feedDetailVO.getCommendType())) {
                    feedFlagImage.setBackgroundResource(R.drawable.popmoney);
                }
                feedFlagImage.setVisibility(View.VISIBLE);
            }
            // 文字内容
            if ("null".equals(feedDetailVO.getContent())) {
                feedText.setText("");
            } else {
                feedText.setText(feedDetailVO.getContent());
                TextLinkifier.linkify(feedText, feedDetailVO.getContent(), null);
            }
            //重新加载超链接
            CharSequence s = feedText.getText();
            if (s instanceof Spannable) {
                int end = s.length();
                Spannable sp = (Spannable) s;
                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(s);
                style.clearSpans();// should clear old spans
                for (URLSpan urlSpan : urlSpans) {
                    style.setSpan(new LinkClickSpan(urlSpan.getURL()), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                feedText.setText(style);
            }

            // With no position description the location row is hidden, and its tap handler is
            // never reachable.
            if (feedDetailVO.getPositionDes() == null || "null".equals(feedDetailVO.getPositionDes())) {
                locationLayout.setVisibility(View.GONE);
            } else {
                locationText.setText(feedDetailVO.getPositionDes());
            }

            if (feedDetailVO.getAttachmentName() != null) {
                fileText.setText(feedDetailVO.getAttachmentName());
            } else {
                fileLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新动态相关计数（评论，点赞，收藏数）
     */
    private void refreshCounts() {
        // Works only from the string fields of mFeedDetailVO, so it shows the server's totals as
        // of the last detail load, not counts changed later by local actions.
        if (mFeedDetailVO != null) {
            if ("0".equals(mFeedDetailVO.getCommentAmount())) {
                commentIcon.setBackgroundResource(R.drawable.comment_green);
            } else {
                commentIcon.setBackgroundResource(R.drawable.comment_green);
            }
            // A non-numeric amount other than null or "null" would make Integer.parseInt throw
            // NumberFormatException.
            if ("null".equals(mFeedDetailVO.getCommentAmount()) || mFeedDetailVO.getCommentAmount() == null) {
                commentText.setText("0");
            } else {
                commentCount = Integer.parseInt(mFeedDetailVO.getCommentAmount());
                commentText.setText(mFeedDetailVO.getCommentAmount());
            }
            // The flag string only chooses the icon: "false" (not yet liked) gets the blue icon,
            // any other value gets the gray one. The label set here is recomputed just below.
            if ("false".equals(mFeedDetailVO.getSupportFlag())) {
                if ("0".equals(mFeedDetailVO.getSupportAmount())) {
                    favorText.setText("赞");
                } else {
                    favorText.setText(mFeedDetailVO.getSupportAmount());
                }
                favorIcon.setBackgroundResource(R.drawable.favor_blue);
            } else {
                if ("0".equals(mFeedDetailVO.getSupportAmount())) {
                    favorText.setText("赞");
                } else {
                    favorText.setText(mFeedDetailVO.getSupportAmount());
                }
                favorIcon.setBackgroundResource(R.drawable.favor_gray);
            }
            // Overrides the label set above and seeds supportCount. For example, "3" gives
            // supportCount 3 and label "3", while "0" gives 0 and the word label "赞".
            if ("null".equals(mFeedDetailVO.getSupportAmount()) || mFeedDetailVO.getSupportAmount() == null) {
                favorText.setText("赞");
            } else {
                supportCount = Integer.parseInt(mFeedDetailVO.getSupportAmount());
                if (supportCount == 0) {
                    favorText.setText("赞");
                } else {
                    favorText.setText(mFeedDetailVO.getSupportAmount());
                }
            }
            // Gray means not favorited; any flag other than "false" shows yellow.
            if ("false".equals(mFeedDetailVO.getFavoriteFlag())) {
                collectIcon.setBackgroundResource(R.drawable.favorite_gray);
            } else {
                collectIcon.setBackgroundResource(R.drawable.favorite_yellow);
            }
        }
    }

    /**
     * 格式化时间（获取的时长为毫秒）
     */
    public String formatTime(String timestamp) {
        // Takes epoch milliseconds as a decimal string and returns an empty string for null or
        // "null". Non-numeric text makes Long.parseLong throw.
        if (timestamp == null || "null".equals(timestamp)) {
            return "";
        } else {
            SimpleDateFormat nowDay = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormatWithMonth = new SimpleDateFormat("MM月dd日HH:mm");
            Date now = new Date();
            // Compares calendar days in the device's default time zone. A time from earlier today
            // formats as hour:minute, for example 09:05; any other day adds month and day in
            // front.
            if (nowDay.format(new Date(Long.parseLong(timestamp))) == nowDay.format(now) || nowDay.format(new Date(Long.parseLong(timestamp))).equals(nowDay.format(now))) {
                return simpleDateFormat.format(new Date(Long.parseLong(timestamp)));
            } else {
                return simpleDateFormatWithMonth.format(new Date(Long.parseLong(timestamp)));
            }
        }
    }

    private void loadImage(String url, ImageView iv) {
        // Uses the shared display options, so a null url shows the transparent empty-URI drawable.
        // The listener overrides only pass through to the defaults.
        imageLoader.displayImage(url, iv, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    /**
     * 获取评论列表（评论列表接口，动态ID,是否首次加载）
     */
    private void loadComments(String getCommentApi, String id, final boolean firstLoad) {
        // Every call replaces the whole list; the endpoint is not paged.
        requestParams = new RequestParams();
        requestParams.put("id", id);
        HttpRequestUtils.postApi(getCommentApi, requestParams, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    Log.e("刷新动态获取的数据", response.toString());
                    code = response.getString("code");
                    msg = response.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("0".equals(code)) {
                    // The old list is cleared and then replaced by the parsed one. The adapter
                    // sees the new list because it reads the field, not a saved reference.
                    mCommentVOs.clear();
                    commentResponse = new CommentResponse();
                    commentResponse.parseJson(response);
                    mCommentVOs = commentResponse.getmCommentVOs();
                    // Counts are taken before the best answer is removed below. With 5 comments
                    // including the best one, both labels read 5 while the list shows 4 rows.
                    commentCount = mCommentVOs.size();
                    commentText.setText("" + commentCount);
                    commentCountText.setText("" + commentCount);
                    if (commentCount != 0) {
                        commentIcon.setBackgroundResource(R.drawable.comment_green);
                    }
                    // 绑定最佳评论
                    if (mFeedDetailVO != null) {
                        if (mFeedDetailVO.getBestAnswerId() != null) {
                            // 最佳评论
                            bindBestAnswerFromList(mCommentVOs, mFeedDetailVO);
                            bestAnswerLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Lets callers open the screen straight into comment input. It runs once, on
                    // the first list that arrives.
                    if ("1".equals(commentExtra)) {
                        showInputKeyboard();
                        commentExtra = "0";
                    }

                    // 首次加载
                    if (firstLoad) {
                        commentListView.setAdapter(commentAdapter);
                    } else {
                        commentAdapter.notifyDataSetChanged();
                        refreshScrollView.onRefreshComplete();
                    }

                    if (mCommentVOs.size() > 0) {
                        commentHeadLayout.setVisibility(View.VISIBLE);
                    } else {
                        commentHeadLayout.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(FeedDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

            // Runs after success or failure, so the refresh animation or the first-load spinner
            // always stops.
            @Override
            public void onFinish() {
                // 刷新上拉下拉
                if (!firstLoad) {
                    refreshScrollView.onRefreshComplete();
                }
                if (firstLoad) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 在列表中获取最佳评论的相关数据
     */
    private void bindBestAnswerFromList(List<CommentVO> mCommentVOs, FeedDetailVO feedDetailVO) {
        // Finds the best comment only to take its avatar and remove it. The name, time and text
        // shown come from the post's best-answer fields, not from the comment.
        String imageUrl = null;
        int length = mCommentVOs.size();
        if (length > 0) {
            if (feedDetailVO == null) {
                return;
            } else {
                for (int i = 0; i < length; i++) {
                    // The loop breaks right after removing the match, so the shifted indexes after
                    // the removal are never read.
                    if (mCommentVOs.get(i).getCommentId().equals(feedDetailVO.getBestAnswerId())) {
                        imageUrl = mCommentVOs.get(i).getUserAvatar();
                        mCommentVOs.remove(mCommentVOs.get(i));
                        break;
                    }
                }
                // If no comment matched, imageUrl is still null and the avatar shows the
                // transparent empty-URI drawable.
                loadImage(imageUrl, bestAnswerAvatar);
                bestAnswerName.setText(feedDetailVO.getBestUserName());
                bestAnswerTime.setText(formatTime(feedDetailVO.getBestAnswerTime()));
                bestAnswerContent.setText(feedDetailVO.getBestContent());
            }

        }
    }

    /**
     * 显示最佳评论
     */
    private void showBestComment(CommentVO feedDetailVO) {
        // Used right after adopting an answer. It fills the best-answer box from the chosen
        // comment and removes that comment from the list, ahead of the detail reload.
        if (feedDetailVO != null) {
            loadImage(feedDetailVO.getUserAvatar(), bestAnswerAvatar);
            bestAnswerName.setText(feedDetailVO.getUserName());
            bestAnswerContent.setText(feedDetailVO.getContent());
            bestAnswerTime.setText(formatTime(feedDetailVO.getCommentTime()));
            mCommentVOs.remove(feedDetailVO);
        }
    }

    /**
     * 广播跳转页面
     */
    public void sendPersonalBroadcast(int type) {
        // Type 0 reports the current state when leaving; type 1 reports only the position after
        // the post is deleted. Nothing is sent while mFeedDetailVO is null.
        Intent intent = new Intent("android.intent.action.personal_new");
        intent.putExtra("type", type);
        if (mFeedDetailVO == null) return;
        if (type == 0) {
            // The like count is the label text as shown, so a post with no likes sends the word
            // "赞" rather than "0".
            String support = favorText.getText().toString(); // 点赞数
            Log.e("发送广播", "赞: " + support + " 评论总数: " + mCommentVOs.size() + " 收藏状态:" + mFeedDetailVO.getFavoriteFlag() + " 点赞状态 " + mFeedDetailVO.getSupportFlag());
            intent.putExtra("position", pos);
            intent.putExtra("zanCount", support); // 点赞数
            // Comes from the list size, which excludes the best answer removed from mCommentVOs.
            intent.putExtra("commentCount", String.valueOf(mCommentVOs.size()));
            intent.putExtra("favor", mFeedDetailVO.getFavoriteFlag()); // 是否收藏
            intent.putExtra("support", mFeedDetailVO.getSupportFlag()); // 是否点赞
        } else if (type == 1) {
            intent.putExtra("position", pos);
        }
        sendBroadcast(intent);
    }
    /**
     * 广播跳转页面
     */
    public void sendFeedDetailBroadcast(int type) {
        // Same payload as sendPersonalBroadcast but with a different action, so only the feed-list
        // receiver picks it up.
        Intent intent = new Intent("android.intent.action.feed_detail_back");
        intent.putExtra("type", type);
        if (mFeedDetailVO == null) return;
        if (type == 0) {
            String support = favorText.getText().toString(); // 点赞数
            Log.e("发送广播", "赞: " + support + " 评论总数: " + mCommentVOs.size() + " 收藏状态:" + mFeedDetailVO.getFavoriteFlag() + " 点赞状态 " + mFeedDetailVO.getSupportFlag());
            intent.putExtra("position", pos);
            intent.putExtra("zanCount", support); // 点赞数
            intent.putExtra("commentCount", String.valueOf(mCommentVOs.size()));
            intent.putExtra("favor", mFeedDetailVO.getFavoriteFlag()); // 是否收藏
            intent.putExtra("support", mFeedDetailVO.getSupportFlag()); // 是否点赞
        } else if (type == 1) {
            intent.putExtra("position", pos);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View arg0) {
        Intent intent;
        int i = arg0.getId();
        // The panel's delete button reaches the post branch only after the title bar's right
        // button was shown, which happens only once mFeedDetailVO is set. The panel closes at
        // once, without waiting for the server.
        if (i == R.id.bt_delete_comment) {// 删除评论
            if (flag) {
                // 删除动态
                deleteFeed(deleteFeedApi, mFeedDetailVO.getFeedId());
            } else {
                // 删除评论
                deleteComment(commentDeleteApi, commentId);
            }
            hideCommentPanel();
        } else if (i == R.id.bt_cancle) {
            hideCommentPanel();
        } else if (i == R.id.lay_comment) {
            // 评论
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            commentEdit.requestFocus();
            // 显示输入法
            showInputKeyboard();
            refreshScrollView.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) refreshScrollView.getRefreshableView()).fullScroll(ScrollView.FOCUS_UP);//移动到顶部
                }
            });
        } else if (i == R.id.lay_collect) {// 收藏
            if (mFeedDetailVO == null) {
                return;
            }
            // The icon changes before the request, and the callback either confirms it or puts it
            // back. The feed's flag string changes only on success.
            if ("false".equals(mFeedDetailVO.getFavoriteFlag())) {
                collectIcon.setBackgroundResource(R.drawable.favorite_yellow);
                collectIcon.startAnimation(favorAnimation);
                favoriteFeed(favoriteDeclareApi, mFeedDetailVO.getFeedId());
            } else {
                collectIcon.setBackgroundResource(R.drawable.favorite_gray);
                collectIcon.startAnimation(favorAnimation);
                cancelFavoriteFeed(favoriteCancelApi, mFeedDetailVO.getFeedId());
            }
        } else if (i == R.id.lay_favor) {// 点赞
            if (mFeedDetailVO == null) {
                return;
            }
            // Same optimistic pattern as favorites: blue means not liked and gray means liked, and
            // the label count changes only in the success callback.
            if ("false".equals(mFeedDetailVO.getSupportFlag())) {
                favorIcon.setBackgroundResource(R.drawable.favor_blue);
                favorIcon.startAnimation(favorAnimation);
                supportFeed(supportApi, mFeedDetailVO.getFeedId());
            } else {
                favorIcon.setBackgroundResource(R.drawable.favor_gray);
                favorIcon.startAnimation(favorAnimation);
                unsupportFeed(unsupportApi, mFeedDetailVO.getFeedId());
            }
        } else if (i == R.id.bt_at) {
            // @
            intent = new Intent();
            intent.setClass(FeedDetailActivity.this, ContactsActivity.class);
            startActivityForResult(intent, 1);
            shouldClearInput = false;
        } else if (i == R.id.bt_topic) {
            // 话题
            MentionInserter.insertMention(commentEdit, 1, null);
        } else if (i == R.id.bt_support) {
            // 发布评论
            showKeyboardForPublish();
            if (mFeedDetailVO == null) {
                return;
            }

            publishComment(commentPublishApi, mFeedDetailVO.getResourceId(), commentEdit.getText().toString().trim(), mFeedDetailVO.getResourceType());
            commentEdit.setText("");
        } else if (i == R.id.imgFeed) {
            // Opens the full image URL from the post, not the thumbnail shown inline.
            intent = new Intent();
            intent.setClass(FeedDetailActivity.this, ImageShowActivity.class);
            intent.putExtra("imageUrl", mFeedDetailVO.getImageUrl());
            startActivity(intent);
        } else if (i == R.id.tv_delete) {
            // 删除评论
            flag = false;
            // 弹出面板
            showCommentPanel();
            deleteCommentButton.setText("删除评论");
            selectedComment = (CommentVO) arg0.getTag();
            commentId = selectedComment.getCommentId();
        } else if (i == R.id.tv_replay) {
            // 回复评论
            // 弹出输入法
            showInputKeyboard();
            selectedComment = (CommentVO) arg0.getTag();
            replyText = "回复 " + selectedComment.getUserName() + ":";
            commentEdit.setText(replyText);
            // 设置光标到文本末端
            CharSequence text = commentEdit.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }

        } else if (i == R.id.btn_best) {
            // 选择最佳
            selectedComment = (CommentVO) arg0.getTag();
            commentId = selectedComment.getCommentId();
            setBestAnswer(bestAnswerApi, mFeedDetailVO.getResourceId(), commentId, selectedComment);
        } else if (i == R.id.rl_panel) {
            // 点击空白处，panel消失
            hideCommentPanel();
        } else if (i == R.id.locationLout) {
            // Latitude and longitude arrive as strings; Double.valueOf throws on non-numeric text.
            if (mFeedDetailVO != null) {
                intent = new Intent();
                FeedDetailVO vo = mFeedDetailVO;
                intent.putExtra("latitude", Double.valueOf(vo.getLatitude()));
                intent.putExtra("longitude", Double.valueOf(vo.getLongitude()));
                intent.putExtra("address", vo.getPositionDes());
                intent.setClass(getActivity(), LocationMapActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("设置回调", "底部回调");
        Intent intent = new Intent();
        sendFeedDetailBroadcast(0);
        setResult(-9, intent);
        finish();

    }

    /**
     * 显示删除面板（有动画）
     */
    private void showCommentPanel() {
        // The container is made visible before the animation starts, because an animation on a
        // hidden view is not drawn.
        panelLayout.setVisibility(View.VISIBLE);
        panelContentLayout.setVisibility(View.VISIBLE);
        panelContentLayout.startAnimation(panelShowAnimation);
    }

    /**
     * 隐藏删除面板（有动画）
     */
    private void hideCommentPanel() {
        panelLayout.setVisibility(View.GONE);
        panelContentLayout.setVisibility(View.GONE);
        panelContentLayout.startAnimation(panelHideAnimation);
    }

    /**
     * 切换输入法显示状态
     */
    private void showInputKeyboard() {
        // toggleSoftInput flips the current state, so this shows the keyboard when hidden and
        // hides it when shown; the names suggest more than that.
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 切换输入法显示状态（发布使用）
     */
    private void showKeyboardForPublish() {
        // Identical to showInputKeyboard. On the publish path the keyboard is already up, so this
        // closes it.
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 收藏动态（收藏地址，动态ID）
     */
    private String favoriteFeed(String favoriteApi, final String id) {
        // Sends {"feedId": id} as a UTF-8 JSON body. The feed's flag and icon are updated only
        // when the server returns code "0".
        requestJson = new JSONObject();
        try {
            requestJson.put("feedId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestUtils.uploadApi(FeedDetailActivity.this,
                favoriteApi,
                buildJsonEntity(requestJson),
                "application/json", new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            code = response.getString("code");
                            msg = response.getString("msg");
                            if ("0".equals(code)) {
                                Log.e("动态详情页", "收藏成功");
                                mFeedDetailVO.setFavoriteFlag("true");
                                collectIcon.setBackgroundResource(R.drawable.favorite_yellow);
                                // Records which list row gained a favorite.
                                favoritedPos = pos;
                            } else {
                                Log.e("动态详情页", "收藏失败");
                                Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // A non-zero code puts back the gray icon that onClick replaced
                                // before the call.
                                collectIcon.setBackgroundResource(R.drawable.favorite_gray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A transport failure only sets code and shows a toast.
                        code = "-1";
                        Toast.makeText(FeedDetailActivity.this, "收藏动态失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        return code;
    }

    /**
     * 取消收藏动态（取消收藏接口，动态ID）
     */
    private String cancelFavoriteFeed(String cancelFavoriteApi, final String id) {
        requestJson = new JSONObject();
        try {
            requestJson.put("feedId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestUtils.uploadApi(FeedDetailActivity.this,
                cancelFavoriteApi,
                buildJsonEntity(requestJson),
                "application/json", new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            code = response.getString("code");
                            msg = response.getString("msg");
                            if ("0".equals(code)) {
                                Log.e("动态详情页", "取消收藏成功");
                                mFeedDetailVO.setFavoriteFlag("false");
                                collectIcon.setBackgroundResource(R.drawable.favorite_gray);
                                // Unfavoriting clears the added position and records the removed
                                // one, so the two markers never both point at this post after a
                                // toggle.
                                favoritedPos = -1;
                                unfavoritedPos = pos;
                            } else {
                                Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // A refused cancel puts the yellow, still-favorited icon back.
                                collectIcon.setBackgroundResource(R.drawable.favorite_yellow);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        code = "-1";
                        Toast.makeText(FeedDetailActivity.this, "取消收藏动态失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        return code;
    }

    /**
     * 点赞（点赞接口，动态ID）
     */
    private String supportFeed(String supportApi, final String id) {
        requestJson = new JSONObject();
        try {
            requestJson.put("feedId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestUtils.uploadApi(FeedDetailActivity.this,
                supportApi,
                buildJsonEntity(requestJson),
                "application/json", new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            code = response.getString("code");
                            msg = response.getString("msg");
                            if ("0".equals(code)) {
                                Log.e("动态详情页", "点赞成功");
                                mFeedDetailVO.setSupportFlag("true");
                                favorIcon.setBackgroundResource(R.drawable.favor_gray);
                                // Counted locally from the value parsed in refreshCounts. For
                                // example, 2 becomes 3 and the label shows "3".
                                supportCount++;
                                if (supportCount == 0) {
                                    favorText.setText("赞");
                                } else {
                                    favorText.setText(supportCount + "");
                                }

                                supportedPos = pos;
                            } else {
                                Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // A refused like returns to the blue, not-liked icon set before
                                // the request.
                                favorIcon.setBackgroundResource(R.drawable.favor_blue);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        code = "-1";
                        Toast.makeText(FeedDetailActivity.this, "赞动态失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        return code;
    }

    /**
     * 取消点赞（取消点赞接口，动态ID）
     */
    private String unsupportFeed(String unsupportApi, final String id) {
        requestJson = new JSONObject();
        try {
            requestJson.put("feedId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestUtils.uploadApi(FeedDetailActivity.this,
                unsupportApi,
                buildJsonEntity(requestJson),
                "application/json", new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            code = response.getString("code");
                            msg = response.getString("msg");
                            if ("0".equals(code)) {
                                Log.e("动态详情页", "取消点赞");
                                mFeedDetailVO.setSupportFlag("false");
                                favorIcon.setBackgroundResource(R.drawable.favor_blue);
                                // For example, 1 becomes 0 and the label shows the word "赞"
                                // instead of a number.
                                supportCount--;
                                if (supportCount == 0) {
                                    favorText.setText("赞");
                                } else {
                                    favorText.setText(supportCount + "");
                                }
                                // Clears the like marker and records the unlike, the same pairing
                                // as for favorites.
                                supportedPos = -1;
                                unsupportedPos = pos;
                            } else {
                                Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // 仍为已点赞状态
                                favorIcon.setBackgroundResource(R.drawable.favor_gray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        code = "-1";
                        Toast.makeText(FeedDetailActivity.this, "取消赞动态失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        return code;
    }

    /**
     * 删除动态（动态接口，动态ID）
     */
    private String deleteFeed(String deleteFeedApi, String feedId) {
        Log.e("deleteFeed===", feedId);
        requestJson = new JSONObject();
        try {
            // The post is deleted by feed id, while comments and best answers use the resource id.
            requestJson.put("feedId", feedId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpRequestUtils.uploadApi(FeedDetailActivity.this,
                deleteFeedApi,
                buildJsonEntity(requestJson),
                "application/json", new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            code = response.getString("code");
                            msg = response.getString("msg");
                            // json数据解析工作 Begin...
                            if ("0".equals(code)) {
                                // 返回该项位置
                                position = pos;
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                intent.putExtras(bundle);
                                if (isPersonal) {
                                    sendPersonalBroadcast(1);
                                } else {
                                    sendFeedDetailBroadcast(1);
                                }
                                setResult(-9, intent);
                                finish();
                            } else {
                                Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            // json数据解析工作 End...
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        code = "-1";
                        Toast.makeText(FeedDetailActivity.this, "删除动态失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        return code;
    }

    /**
     * 发布评论（评论接口，被评论资源ID，评论内容，资源类型）
     */
    private String publishComment(String publishCommentApi, final String id, final String content, final String resourceType) {
        // The body carries the commented resource id, the trimmed text and the resource type.
        requestJson = new JSONObject();
        try {
            requestJson.put("commentedId", id);
            requestJson.put("content", content);
            requestJson.put("commentedType", resourceType);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        Log.e("发布评论", requestJson.toString());
        HttpRequestUtils.uploadApi(FeedDetailActivity.this,
                publishCommentApi,
                buildJsonEntity(requestJson),
                "application/json", new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            code = response.getString("code");
                            msg = response.getString("msg");
                            // The new comment is not inserted locally. The list is refetched with
                            // firstLoad false, which redraws rows and recomputes both count
                            // labels.
                            if ("0".equals(code)) {
                                commentedPos = pos;
                                loadComments(commentObtainApi, FeedDetailActivity.this.id, false);
                            } else {
                                Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        code = "-1";
                        Toast.makeText(FeedDetailActivity.this, "发布评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        return code;
    }

    /**
     * 删除评论（删除评论接口，评论ID）
     */
    private String deleteComment(String deleteCommentApi, final String targetCommentId) {
        requestJson = new JSONObject();
        try {
            // The body carries only the comment id. The local removal after success relies on
            // selectedComment, set when the row's delete link opened the panel.
            requestJson.put("commentId", targetCommentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestUtils.uploadApi(FeedDetailActivity.this,
                deleteCommentApi,
                buildJsonEntity(requestJson),
                "application/json", new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            code = response.getString("code");
                            msg = response.getString("msg");

                            // json数据解析工作 Begin...
                            if (targetCommentId != null) {
                                if ("0".equals(code)) {
                                    // Removes the tapped comment object and moves the counter down
                                    // by one instead of refetching. For example, 4 becomes 3 on
                                    // both labels.
                                    mCommentVOs.remove(selectedComment);
                                    commentAdapter.notifyDataSetChanged();
                                    commentCount--;
                                    commentText.setText("" + commentCount);
                                    commentCountText.setText("" + commentCount);
                                    // At zero the label is forced to "0"; the icon resource is the
                                    // same either way.
                                    if (commentCount == 0) {
                                        commentText.setText("0");
                                        commentIcon.setBackgroundResource(R.drawable.comment_green);
                                    }
                                    deletedCommentPos = pos;
                                } else {
                                    Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // json数据解析工作 End...
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        code = "-1";
                        Toast.makeText(FeedDetailActivity.this, "删除评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        return code;
    }

    /**
     * 设置最佳评论（最佳评论接口，问题ID，评论ID）
     */
    private String setBestAnswer(String bestAnswerApi, final String id, final String answerId, final CommentVO best) {
        requestJson = new JSONObject();
        try {
            // The body pairs the question's resource id with the chosen comment id.
            requestJson.put("questionId", id);
            requestJson.put("answerId", answerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestUtils.uploadApi(FeedDetailActivity.this,
                bestAnswerApi,
                buildJsonEntity(requestJson),
                "application/json", new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            code = response.getString("code");
                            msg = response.getString("msg");
                            if ("0".equals(code)) {
                                // The box is filled from the chosen comment at once. The detail
                                // reload then sets bestAnswerId, so the redrawn rows hide every
                                // best button.
                                bestAnswerLayout.setVisibility(View.VISIBLE);
                                showBestComment(best);
                                // 重新获取动态详情
                                loadFeedDetail(feedDetailApi, FeedDetailActivity.this.id, false);
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(FeedDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        code = "-1";
                        Toast.makeText(FeedDetailActivity.this, "获得最佳评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        return code;
    }

    /**
     * Caches a row's child views on the row's tag, so recycled rows skip the findViewById lookups.
     */
    private final class CommentViewHolder {
        CircleImageView portraitImage;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        TextView replyText;
        TextView deleteText;
        Button bestButton;
        View mView;
        LinearLayout headerLayout;
    }

    // 构建请求体，该方法首先转换成string类，接着根据字符类型来获得相关字符（字节）并返回httpEntity类
    @SuppressWarnings("deprecation")
    private HttpEntity buildJsonEntity(JSONObject json)
    {
        // Wraps the JSON text as a UTF-8 string entity. UTF-8 must be supported on every Java
        // platform, so the catch never runs in practice.
        HttpEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }


    /**
     * Backs the comment list with mCommentVOs. Each row wires its reply, delete and best controls
     * back to the activity's onClick and tags them with that row's CommentVO.
     */
    private final class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCommentVOs.size();
        }

        @Override
        public Object getItem(int position) {
            return mCommentVOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // Rows are inflated with no parent and reused through the holder stored in the row's
            // tag.
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = LayoutInflater.from(FeedDetailActivity.this).inflate(R.layout.comment_item, null);
                holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.layout_item_comment_header);
                holder.portraitImage = (CircleImageView) convertView.findViewById(R.id.portraitFeed);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                holder.replyText = (TextView) convertView.findViewById(R.id.tv_replay);
                holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
                holder.bestButton = (Button) convertView.findViewById(R.id.btn_best);
                holder.mView = (View) convertView.findViewById(R.id.view);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            holder.nameText.setText(mCommentVOs.get(position).getUserName());
            holder.timeText.setText(formatTime(mCommentVOs.get(position).getCommentTime()));
            holder.contentText.setText(mCommentVOs.get(position).getContent());
            // Linkify runs after the plain text is set, so mentions and links in comments become
            // tappable.
            TextLinkifier.linkify(holder.contentText, mCommentVOs.get(position).getContent(), null);
            imageLoader.displayImage(UrlBuilder.getUserMobileMiddleAvatarUrl(mCommentVOs.get(position).getUserId()), holder.portraitImage, imageOptions);
            // User names are compared rather than ids: the delete link and its divider show only
            // on the current user's own comments.
            if (mCommentVOs.get(position).getUserName().equals(UserProfileManager.getInstance().getCurrentUser().getUserName())) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.mView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteText.setVisibility(View.GONE);
                holder.mView.setVisibility(View.GONE);
            }
            // Listeners and tags are reset on every bind, because a recycled row may have held a
            // different comment.
            holder.deleteText.setOnClickListener(FeedDetailActivity.this);
            holder.deleteText.setTag(mCommentVOs.get(position));
            holder.replyText.setOnClickListener(FeedDetailActivity.this);
            holder.replyText.setTag(mCommentVOs.get(position));
            holder.bestButton.setOnClickListener(FeedDetailActivity.this);
            holder.bestButton.setTag(mCommentVOs.get(position));
            // The adapter is attached only after mFeedDetailVO is set, so it is non-null here.
            // Best buttons show only on question posts without a chosen answer, and only to the
            // post's author.
            if (mFeedDetailVO.getFeedType().equals(questionFeedType)) {
                if (mFeedDetailVO.getBestAnswerId() == null) {
                    if (mFeedDetailVO.getUserName().equals(UserProfileManager.getInstance().getCurrentUser().getUserName())) {
                        // 发起者可见
                        holder.bestButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.bestButton.setVisibility(View.GONE);
                    }
                } else {
                    holder.bestButton.setVisibility(View.GONE);
                }
            } else {
                holder.bestButton.setVisibility(View.GONE);
            }

            // The position is captured per bind, and the comment is looked up again at click time
            // from the current list.
            holder.headerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = mCommentVOs.get(position).getUserId();
                    String userName = mCommentVOs.get(position).getUserName();

                    // A comment by the post's author opens the contact detail screen, with
                    // messaging turned off when that author is the current user; any other
                    // commenter opens their personal home page.
                    if (userId.equals(authorId)) {
                        String userId2 = UserProfileManager.getInstance().getUserId2();
                        Intent intent = new Intent();
                        intent.putExtra("userId", authorId);
                        if (userId2.equals(authorId)) {
                            intent.putExtra("canSendMsg", false);
                        } else {
                            intent.putExtra("canSendMsg", true);
                        }
                        if (isPersonal) {
                            intent.putExtra("isFromPersonal", true);
                        }
                        if (isFromContact) {
                            intent.putExtra("isRebackFromContact", true);
                        }
                        intent.setClass(FeedDetailActivity.this, ContactDetailInfoActivity.class);

                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", userName);
                        if (isFromContact) {
                            intent.putExtra("isFromContact", true);
                        }
                        Log.e("----userId---", mCommentVOs.get(position).getUserId());
                        Log.e("----userName---", mCommentVOs.get(position).getUserName());
                        intent.setClass(FeedDetailActivity.this, PersonalNewHomePageActivity.class);

                        startActivity(intent);
                    }

                }
            });
            // Only the last row gets the list background drawable.
            if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.listview_bg);
            }
            return convertView;
        }
    }

    /**
     * 跳转到个人主页
     */
    private OnClickListener authorClickListener = new OnClickListener() {
        // Opens the author's personal home page with the id and name cached by bindFeed.
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("userId", authorId);
            intent.putExtra("userName", authorName);
            Log.e("----userId---", authorId);
            Log.e("----userName---", authorName);
            intent.setClass(FeedDetailActivity.this, PersonalNewHomePageActivity.class);

            startActivity(intent);
        }
    };
    /**
     * Used when the screen came from contacts or a personal page. It opens the author's contact
     * detail, with messaging turned off when the author is the current user.
     */
    private OnClickListener contactClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId2 = UserProfileManager.getInstance().getUserId2();
            //需要将当前动态作者数据传递过去
            Intent intent = new Intent();
            intent.putExtra("userId", authorId);
            // Compares the id from UserProfileManager with the author id from the post to decide
            // whether messaging is offered.
            if(userId2.equals(authorId)){
                intent.putExtra("canSendMsg", false);
            }else{
                intent.putExtra("canSendMsg", true);
            }

            if(isPersonal){
                intent.putExtra("isFromPersonal", true);
            }
            if(isFromContact){
                intent.putExtra("isRebackFromContact", true);
            }
            intent.setClass(FeedDetailActivity.this, ContactDetailInfoActivity.class);

            startActivity(intent);
        }
    };

    /**
     * 自定义超链接类，实现跳转webview
     */
    private class LinkClickSpan extends ClickableSpan {
        /**
         * Keeps the link target from the URLSpan it replaced in bindFeed.
         */
        private String url;

        public LinkClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Opens the link in H5AppActivity, passing H5_URL and IS_FROM_HOME false.
            Intent intent = new Intent(getActivity(), H5AppActivity.class);
            intent.putExtra("H5_URL", url);
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
        }
    }
}
