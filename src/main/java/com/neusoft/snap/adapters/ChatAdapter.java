/*
 * Binds a conversation's message list to ListView rows. getItemViewType sorts each
 * ReceivedMessageBodyBean into a numeric view type by message type, attachment kind (the fmfb's
 * from value) and whether the sender is the current user. createItemView inflates the matching
 * layout when no row can be recycled, and getView fills that row and wires its listeners. The
 * listeners read the message back from view tags, either the plain tag or the R.id.tag_msg keyed
 * tag, and then open activities, call the mark-read endpoint or broadcast UIEvents for the host
 * screen. Images load through Universal Image Loader with per-kind DisplayImageOptions built once
 * in the constructor. The adapter keeps the caller's list by reference, so adding, removing and
 * release all change that same list and then refresh.
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.VideoPlayerActivity;
import com.neusoft.snap.activities.map.LocationShowActivity;
import com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.onlinedisk.ShareFolderActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.aisearch.AiSearchHelper;
import com.neusoft.snap.aisearch.contacts.MultipleContactsActivity;
import com.neusoft.snap.aisearch.multi.AIComplexActivity;
import com.neusoft.snap.aisearch.multi.MultiResultActivity;
import com.neusoft.snap.conference.conflist.ConferenceListActivity;
import com.neusoft.snap.conference.detail.ConferenceDetailInfoActivtiy;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.neusoft.snap.conference.start.JoinConferenceActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.onlinedisk.detail.NetFileDetailActivity;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.EmojiTextUtils;
import com.neusoft.snap.utils.FileDownloader;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.BubbleImageView;
import com.neusoft.snap.views.ChatAudioPlayer;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.AddressInfoVO;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.GroupCardVO;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belrorix.emoji.EmojiconTextView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表adapter
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources and start activities; ScaleBitmapProcessor casts it to
     * Activity, so any options that carry that post-processor need the adapter to be built with an
     * Activity context.
     */
    private Context mContext;
    /**
     * The initial empty list is replaced in the constructor by the caller's list reference, so
     * from then on the adapter and its creator share one list instance.
     */
    private List<ReceivedMessageBodyBean> messages = new ArrayList<ReceivedMessageBodyBean>();
    /**
     * One option set per image kind, built once in the constructor and reused for every bind; the
     * Left and Right image pairs differ only in which bubble shape BubbleBitmapProcessor masks
     * with, and microAppOptions stays null unless the conversation's targetType is micro_app_msg.
     */
    private DisplayImageOptions microAppOptions, imageLeftOptions, imageRightOptions,
            videoLeftOptions, videoRightOptions,
            officialBigOptions, officialSmallOptions, microAppDefaultOptions,
            webUrlOptions, locationOptions, avatarOptions, contactDefaultOptions;
    private LayoutInflater mInflater;
    private WindowManager windowManager;
    /**
     * Set in the constructor to 65% and 20% of the display width in pixels and used only to size
     * voice bubbles; on a 1080 px wide screen they come out as 702 and 216.
     */
    private int maxBubbleWidth;
    private int minBubbleWidth;

    /**
     * Root folder for downloaded voice files; each conversation gets a subfolder named by
     * targetId, and both isVoiceDownloaded and the download task in getView build the same path +
     * targetId + separator layout.
     */
    private String path = StoragePaths.getVoiceDir();
    /**
     * Compared with each message's getSender() to choose between the sent and received variant of
     * a view type, and to pick the own avatar for sent rows.
     */
    private String currentUserId = "";

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Conversation id, used as the voice subfolder name and passed on to the image viewer, file
     * details and the audio player.
     */
    private String targetId = "";
    private String targetType;
    /**
     * Overwritten with the voice bubble's own layout params on every voice bind, so its width
     * change applies directly to the view being bound.
     */
    private ViewGroup.LayoutParams voiceLayoutParams;
    /**
     * Path relative to UrlBuilder.getServerUrl(); getView appends fileId and tenantId as query
     * parameters to form the voice download address.
     */
    private String downloadUrl = "mobile/file/voice/download";

    /**
     * Requires a logged-in user, because getCurrentUser() is dereferenced without a check, and a
     * context that can return the window service for measuring the display.
     */
    public ChatAdapter(Context context, List<ReceivedMessageBodyBean> messageBaseBeans, String targetId, String targetType) {
        this.mContext = context;
        setMessages(messageBaseBeans);
        this.targetId = targetId;
        this.targetType = targetType;

        // Only micro-app conversations render bitmaps with microAppOptions, so the option set is
        // built for them alone.
        if (TextUtils.equals("micro_app_msg", targetType)) {
            microAppOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .postProcessor(new ScaleBitmapProcessor()).showImageOnLoading(R.drawable.micro_app_default_image)
                    .showImageOnFail(R.drawable.micro_app_default_image)
                    .build();
        }

        // The same person placeholder covers an empty URI, a failed load and the loading phase, so
        // avatar views never show the previous row's picture while a new one loads.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small).showImageOnLoading(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        locationOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.msg_location_default)
                .showImageOnFail(R.drawable.msg_location_default).showImageOnLoading(R.drawable.msg_location_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .postProcessor(new ScaleBitmapProcessor())
                .build();

        // Video covers get no loading placeholder, only empty and failure fallbacks, and are
        // resized by ScaleBitmapProcessor before display.
        videoLeftOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.msg_video_default)
                .showImageOnFail(R.drawable.msg_video_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .postProcessor(new ScaleBitmapProcessor())
                .build();

        videoRightOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.msg_video_default)
                .showImageOnFail(R.drawable.msg_video_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .postProcessor(new ScaleBitmapProcessor())
                .build();

        // Image messages decode with IN_SAMPLE_INT rather than powers of two, so the subsample
        // factor can be any integer; the post-processor scales the bitmap first and the displayer
        // then masks it with the left bubble shape (flag 1) for received images.
        imageLeftOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.msg_image_default)
                .showImageOnFail(R.drawable.msg_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new BubbleBitmapProcessor(1))
                .postProcessor(new ScaleBitmapProcessor())
                .build();

        // Same as the received set but masked with the right-hand bubble (flag 2), which getView
        // uses when the current user sent the image.
        imageRightOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.msg_image_default)
                .showImageOnFail(R.drawable.msg_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new BubbleBitmapProcessor(2))
                .postProcessor(new ScaleBitmapProcessor())
                .build();

        officialBigOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.official_acount_msg_default_big)
                .showImageOnFail(R.drawable.official_acount_msg_default_big)
                .showImageOnLoading(R.drawable.official_acount_msg_default_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .postProcessor(new ScaleBitmapProcessor())
                .build();

        // ImageScaleType.NONE decodes the small article picture at full size before
        // ScaleBitmapProcessor resizes it.
        officialSmallOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.official_acount_msg_default_small)
                .showImageOnFail(R.drawable.official_acount_msg_default_small)
                .showImageOnLoading(R.drawable.official_acount_msg_default_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .postProcessor(new ScaleBitmapProcessor())
                .build();

        webUrlOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_web_url)
                .showImageOnFail(R.drawable.default_web_url)
                .showImageOnLoading(R.drawable.default_web_url)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // This set and contactDefaultOptions have no failure image; the listeners in getView set a
        // fallback icon on failure instead.
        microAppDefaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.chat_ai_default_micro_app_icon)
                .showImageOnLoading(R.drawable.chat_ai_default_micro_app_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        contactDefaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Cached once, so sent and received are decided against the user who was logged in when
        // the adapter was created.
        this.currentUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();
        mInflater = LayoutInflater.from(context);
        windowManager = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE));
        // Example: a 1080 px wide display gives maxBubbleWidth 702 (1080 × 0.65) and
        // minBubbleWidth 216 (1080 × 0.2), with the casts truncating any fraction.
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        maxBubbleWidth = (int)(outMetrics.widthPixels * 0.65f);
        minBubbleWidth = (int)(outMetrics.widthPixels * 0.2f);
    }

    /**
     * 添加新消息或替换旧消息
     */
    public void addOrUpdateMessage(ReceivedMessageBodyBean item) {
        // Voice messages are file attachments whose duration is non-zero; a file entry with zero
        // seconds is dropped here, so getItemViewType never has to render one as voice.
        ReceivedMessageFileBean fileBean = item.getMessage().getFmfb();
        if ("file".equals(fileBean.getFrom()) && fileBean.getSecond() == 0) {
            // 过滤时长为0的语音消息
            return;
        }
        // The list is only changed when the adapter still holds one; after release() it is null
        // and the call does nothing.
        List<ReceivedMessageBodyBean> beanList = getMessages();
        if (beanList != null) {
            // Equality comes from the bean's equals, so an update carrying the same identity
            // replaces the stored entry in place and keeps its position. A new entry is appended
            // without sorting, unlike addMessages.
            if (!beanList.contains(item)) {
                beanList.add(item);
            } else {
                int index = beanList.indexOf(item);
                beanList.set(index, item);
            }

            // For an unconfirmed AI message, the first entry in the list with the same id whose
            // type is not already "question" is retyped to "question"; entries already of that
            // type are skipped, and only one entry is changed per call.
            ReceivedMessageBaseBean baseBean = item.getMessage();
            if (MessageUtils.isUntypedMessage(item)) {
                String itemId = baseBean.getId();
                if (!TextUtils.isEmpty(itemId)) {
                    for (ReceivedMessageBodyBean bean : beanList) {
                        if (itemId.equals(bean.getId())){
                            String untypedType = bean.getMessage().getType();
                            // 已经是question类型的跳过
                            if ("question".equals(untypedType)) {
                                continue;
                            }
                            bean.getMessage().setType("question");
                            break;
                        }
                    }
                }

            }
            // Sits inside the null check, so a released adapter triggers no refresh.
            notifyDataSetChanged();
        }
    }

    /**
     * 添加新消息列表
     */
    public void addMessages(List<ReceivedMessageBodyBean> messageList) {
        // Each incoming message passes the same zero-length voice filter and duplicate check as
        // addOrUpdateMessage, and only then is the whole list sorted once.
        List<ReceivedMessageBodyBean> beanList = getMessages();
        for (ReceivedMessageBodyBean item : messageList) {
            ReceivedMessageFileBean fileBean = item.getMessage().getFmfb();
            if ("file".equals(fileBean.getFrom()) && fileBean.getSecond() == 0) {
                // 过滤时长为0的语音消息
                continue;
            }
            if (beanList != null && !beanList.contains(item)) {
                beanList.add(item);
            }
        }
        // Sorts by the bean's natural ordering; without this, a batch merged into existing history
        // would be shown in arrival order.
        Collections.sort(getMessages());
        notifyDataSetChanged();
    }

    /**
     * 移除消息
     */
    public void removeMessage(ReceivedMessageBodyBean item) {
        // Removal also matches by the bean's equals; a message that is not in the list leaves it
        // unchanged, but the list still refreshes.
        getMessages().remove(item);
        notifyDataSetChanged();
    }

    /**
     * removeAll drops every entry equal to any element of itemList, then a single refresh follows.
     */
    public void removeMessages(List<ReceivedMessageBodyBean> itemList) {
        getMessages().removeAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * ListView requires every value from getItemViewType to be below this count; the highest one
     * returned is 35, so a new view type must stay under 38 or the count must grow.
     */
    @Override
    public int getViewTypeCount() {
        return 38;
    }

    @Override
    public int getCount() {
        return getMessages().size();
    }

    /**
     * Together with isEnabled returning false, rows are never selectable as a whole; every
     * interaction goes through listeners on child views set in getView.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return getMessages().get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever messages are inserted, removed or
     * re-sorted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Checks run in a fixed order and the first match wins: unconfirmed AI, then system or
     * sender-less, then public-account lists, micro-app, then message types (meeting, discussion,
     * publishVoteApp, url), and only then the attachment kind in fmfb's from. In each
     * sent/received pair, the first value is used when the sender is the current user; contact and
     * GroupQRCard share 15/16 and therefore one card layout.
     */
    @Override
    public int getItemViewType(int position) {
        ReceivedMessageBodyBean item = getMessages().get(position);
        // Example: a message of type "meeting" sent by someone else returns 12 even if its fmfb
        // carries an image, because the type checks come before the attachment checks.
        if (MessageUtils.isUntypedMessage(item)) {
            // AI未确定消息
            return 32;
        } else if (MessageUtils.isSystemOrNoSender(item)) {
            // 系统消息
            return 8;
        } else if (MessageUtils.isPublicAccountMessage(item)
                && item.getMessage().getOfficialAcountsBeanList() != null) {
            // 订阅号消息
            return (item.getMessage().getOfficialAcountsBeanList().size()) == 1
                    ? 25
                    : 26;
        } else if (MessageUtils.isMicroAppMessage(item)) {
            // micro app msg
            return 31;
        } else if ("meeting".equals(item.getMessage().getType())) {
            // meeting
            return item.getSender().equals(currentUserId)
                    ? 11
                    : 12;
        } else if ("discussion".equals(item.getMessage().getType())) {
            // discuss
            return item.getSender().equals(currentUserId)
                    ? 13
                    : 14;

        } else if ("publishVoteApp".equals(item.getMessage().getType())) {
            // microApp
            return item.getSender().equals(currentUserId)
                    ? 34
                    : 35;

        } else if ("url".equals(item.getMessage().getType())) {
            // web url
            return item.getSender().equals(currentUserId)
                    ? 29
                    : 30;

        } else if ("".equals(item.getMessage().getFmfb().getFrom())) {
            // text
            return item.getSender().equals(currentUserId)
                    ? 1
                    : 0;
        } else if ("image".equals(item.getMessage().getFmfb().getFrom())) {
            // image
            return item.getSender().equals(currentUserId)
                    ? 2
                    : 3;
        } else if ("file".equals(item.getMessage().getFmfb().getFrom())
                && item.getMessage().getFmfb().getSecond() != 0) {
            // voice
            return item.getSender().equals(currentUserId)
                    ? 6
                    : 7;
        } else if ("location".equals(item.getMessage().getFmfb().getFrom())) {
            // location
            return item.getSender().equals(currentUserId)
                    ? 4
                    : 5;
        } else if ("contact".equals(item.getMessage().getFmfb().getFrom())) {
            // card
            return item.getSender().equals(currentUserId)
                    ? 15
                    : 16;
        } else if ("GroupQRCard".equals(item.getMessage().getFmfb().getFrom())) {
            // groupCard
            return item.getSender().equals(currentUserId)
                    ? 15
                    : 16;
        } else if ("video".equals(item.getMessage().getFmfb().getFrom())) {
            // video
            return item.getSender().equals(currentUserId)
                    ? 17
                    : 18;
        } else if ("CloudFile".equals(item.getMessage().getFmfb().getFrom())) {
            // file
            return item.getSender().equals(currentUserId)
                    ? 9
                    : 10;
        } else if ("folder".equals(item.getMessage().getFmfb().getFrom())) {
            // folder
            return item.getSender().equals(currentUserId)
                    ? 19
                    : 20;
        } else if ("public_account".equals(item.getMessage().getFmfb().getFrom())) {
            // official account card
            return item.getSender().equals(currentUserId)
                    ? 21
                    : 22;
        } else if ("public_account_article".equals(item.getMessage().getFmfb().getFrom())) {
            // official account article
            return item.getSender().equals(currentUserId)
                    ? 23
                    : 24;
        } else {
            // Any unmatched attachment kind, including a file whose duration is zero, falls
            // through to the generic 27/28 pair that createItemView maps to the "no type" layouts.
            return item.getSender().equals(currentUserId)
                    ? 27
                    : 28;
        }
    }

    /**
     * Picks the layout for a row that cannot be recycled; for sent/received pairs it asks
     * getItemViewType and inflates the received layout only on the received value. This must stay
     * in step with getItemViewType, because ListView later hands back recycled rows by view type
     * alone. A null message yields a null view.
     */
    private View createItemView(final ReceivedMessageBodyBean item, int position, ViewGroup parent) {
        if (item == null) {
            return null;
        }

        // Unconfirmed AI messages are checked first, so they get the reminder layout even without
        // a sender.
        if (MessageUtils.isUntypedMessage(item)) {
            return mInflater.inflate(R.layout.activity_chat_ai_reminder_layout, parent, false);
        } else if (!StringUtils2.isEmpty(item.getSender())) {
            // System messages of subtype recall or contact_no_im_permit, and messages with an
            // empty sender, all use the plain system layout; getView fills its tv_sys_msg only
            // when the view type is 8.
            if (!(TextUtils.equals(item.getMessage().getType(), "system")
                    && TextUtils.equals(item.getMessage().getSubType(), "recall"))) {
                if (!(TextUtils.equals(item.getMessage().getType(), "system")
                        && TextUtils.equals(item.getMessage().getSubType(), "contact_no_im_permit"))) {
                    // Only value 25 (exactly one article) uses the single-article layout; any
                    // other count uses the multi layout that getView rebuilds row by row.
                    if (MessageUtils.isPublicAccountMessage(item)) {
                        return (getItemViewType(position) == 25)
                                ? mInflater.inflate(R.layout.item_chat_official_accounts_msg_single, parent, false)
                                : mInflater.inflate(R.layout.item_chat_official_accounts_msg_multi, parent, false);
                    } else if (MessageUtils.isMicroAppMessage(item)) {
                        return mInflater.inflate(R.layout.item_chat_micro_app_text_image, parent, false);
                    } else if (MessageUtils.isTaskMessage(item)) {
                        return mInflater.inflate(R.layout.item_chat_task, parent, false);
                    } else if ("meeting".equals(item.getMessage().getType())) {
                        // Example: a received meeting message has view type 12 and gets the
                        // receive layout; the sent value 11 falls to the send layout.
                        return (getItemViewType(position) == 12)
                                ? mInflater.inflate(R.layout.item_chat_receive_meet, parent, false)
                                : mInflater.inflate(R.layout.item_chat_send_meet, parent, false);
                    } else if ("discussion".equals(item.getMessage().getType())) {
                        return (getItemViewType(position) == 14)
                                ? mInflater.inflate(R.layout.item_chat_receive_discuss, parent, false)
                                : mInflater.inflate(R.layout.item_chat_send_discuss, parent, false);
                    } else if ("publishVoteApp".equals(item.getMessage().getType())) {
                        return (getItemViewType(position) == 35)
                                ? mInflater.inflate(R.layout.item_chat_receive_conf_microapp, parent, false)
                                : mInflater.inflate(R.layout.item_chat_send_conf_microapp, parent, false);
                    } else if ("url".equals(item.getMessage().getType())) {
                        return (getItemViewType(position) == 30)
                                ? mInflater.inflate(R.layout.item_chat_receive_web_url, parent, false)
                                : mInflater.inflate(R.layout.item_chat_send_web_url, parent, false);
                    } else if (!"".equals(item.getMessage().getFmfb().getFrom())
                            && !(""
                            .equals(item.getMessage().getFmfb().getFrom())
                            && "question".equals(item.getMessage().getType()))) {
                        // A non-empty attachment kind selects one of the attachment layouts below;
                        // an empty one skips to the text bubble at the end.
                        if ("image".equals(item.getMessage().getFmfb().getFrom())) {
                            return (getItemViewType(position) == 3)
                                    ? mInflater.inflate(R.layout.item_chat_received_image, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_sent_image, parent, false);
                        } else if ("file".equals(item.getMessage().getFmfb().getFrom())
                                && item.getMessage().getFmfb().getSecond() != 0) {
                            // The received voice layout is inflated for view type 7; the sent
                            // value 6 gets the sent layout.
                            return (getItemViewType(position) == 7)
                                    ? mInflater.inflate(R.layout.item_chat_received_voice, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_sent_voice, parent, false);
                        } else if ("CloudFile".equals(item.getMessage().getFmfb().getFrom())) {
                            return (getItemViewType(position) == 10)
                                    ? mInflater.inflate(R.layout.item_chat_received_file, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_sent_file, parent, false);
                        } else if ("location".equals(item.getMessage().getFmfb().getFrom())) {
                            return (getItemViewType(position) == 5)
                                    ? mInflater.inflate(R.layout.item_chat_received_location, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_sent_location, parent, false);
                        } else if ("contact".equals(item.getMessage().getFmfb().getFrom())
                                || TextUtils.equals("GroupQRCard", item.getMessage().getFmfb().getFrom())) {
                            // Contact cards and group QR cards share one card layout pair,
                            // matching the shared view types 15/16.
                            return (getItemViewType(position) == 16)
                                    ? mInflater.inflate(R.layout.item_chat_received_card, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_send_card, parent, false);
                        } else if ("video".equals(item.getMessage().getFmfb().getFrom())) {
                            return (getItemViewType(position) == 18)
                                    ? mInflater.inflate(R.layout.item_chat_received_video, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_sent_video, parent, false);
                        } else if ("folder".equals(item.getMessage().getFmfb().getFrom())) {
                            return (getItemViewType(position) == 20)
                                    ? mInflater.inflate(R.layout.item_chat_received_folder, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_send_folder, parent, false);
                        } else if ("public_account".equals(item.getMessage().getFmfb().getFrom())) {
                            return (getItemViewType(position) == 22)
                                    ? mInflater.inflate(R.layout.item_chat_received_official_card, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_send_official_card, parent, false);
                        } else if ("public_account_article".equals(item.getMessage().getFmfb().getFrom())) {
                            return (getItemViewType(position) == 24)
                                    ? mInflater.inflate(R.layout.item_chat_received_official_artical, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_send_official_article, parent, false);
                        } else {
                            // Attachment kinds without a dedicated layout show the
                            // unsupported-type bubble, which getView finds through
                            // type_not_support_layout.
                            return (getItemViewType(position) == 28)
                                    ? mInflater.inflate(R.layout.item_chat_received_default_no_type, parent, false)
                                    : mInflater.inflate(R.layout.item_chat_send_default_no_type, parent, false);
                        }
                    } else {
                        // Plain text: view type 0 means received; anything else here gets the sent
                        // bubble.
                        return (getItemViewType(position) == 0)
                                ? mInflater.inflate(R.layout.item_chat_received_message, parent, false)
                                : mInflater.inflate(R.layout.item_chat_sent_message, parent, false);
                    }
                } else {
                    // Messages of system type with subtype contact_no_im_permit.
                    return mInflater.inflate(R.layout.item_system_message, parent, false);
                }
            } else {
                // Recall notices.
                return mInflater.inflate(R.layout.item_system_message, parent, false);
            }
        } else {
            // Messages with an empty sender that are not unconfirmed AI messages.
            return mInflater.inflate(R.layout.item_system_message, parent, false);
        }
    }

    /**
     * Turns the bean's stored real path into a loadable URI at click time. An absolute path that
     * exists becomes a file scheme URI; an absolute path that no longer exists is cleared on the
     * bean and the cleared value is returned. Any other value is cleared on the bean, but its
     * original string is still returned for this call.
     */
    private String resolveRealPath(ReceivedMessageFileBean fileBean) {
        String realPath = fileBean.getRealPath();
        if (realPath.startsWith("/")) {
            if (!new File(realPath).exists()) {
                fileBean.setRealPath("");
                realPath = fileBean.getRealPath();
            } else {
                // Universal Image Loader needs the file scheme prefix to read local files; a bare
                // absolute path would not be treated as a file URI.
                realPath = ImageDownloader.Scheme.FILE.wrap(realPath);
            }
        } else {
            fileBean.setRealPath("");
        }
        return realPath;
    }

    /**
     * Returns the thumbnail path; the bean's real path is left for resolution at click time.
     */
    private String resolveThumbnailPath(ReceivedMessageFileBean fileBean) {
        // Thumbnails are shown as stored; only the full-size viewer checks for a local copy.
        String thumbnailPath = fileBean.getThumbnailPath();
        return thumbnailPath;
    }

    /**
     * Reuses convertView when ListView passes one, so every bind must set every visible field and
     * listener, or values from another message would show through. The timestamp is handled first
     * for all but unconfirmed AI rows, then one branch per message family fills the content, and
     * sent rows finally get their delivery status.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ReceivedMessageBodyBean item = getMessages().get(position);
        // New rows are inflated only when nothing can be recycled; a recycled view always matches
        // this position's view type, so the lookups below find the same ids.
        if (convertView == null) {
            convertView = createItemView(item, position, parent);
        }

        TextView timeView = ViewFinder.find(convertView, R.id.tv_time);
        if (!MessageUtils.isUntypedMessage(item)) {
            // A timestamp is shown on the first row and whenever the gap to the previous message
            // exceeds 5 in whole minutes; example: messages 7 minutes apart (420000 ms) give 7 and
            // show the time, while 3 minutes apart hides it.
            if (position > 0) {
                ReceivedMessageBodyBean preItem = getMessages().get(position - 1);
                if (((item.getTime() - preItem.getTime()) / 60000) > 5) {
                    //超过5分钟，显示时间戳
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(item.getStrTime());
                } else {
                    timeView.setVisibility(View.GONE);
                }
            } else {
                //第一条显示时间戳
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(item.getStrTime());
            }
        }

        // System rows carry only the tv_sys_msg text, so no avatar, name or listener is bound for
        // them.
        if (getItemViewType(position) == 8) {
            TextView sysMsgTextView = ViewFinder.find(convertView, R.id.tv_sys_msg);
            sysMsgTextView.setText(MessageUtils.getDisplayText(item));
        } else if (MessageUtils.isPublicAccountMessage(item)) {
            // Public account rows always show their time, overriding the gap rule applied above.
            timeView = ViewFinder.find(convertView, R.id.tv_time);
            timeView.setText(item.getStrTime());
            if (getItemViewType(position) == 25) {
                TextView titleTextView = ViewFinder.find(convertView, R.id.tv_official_msg_title);
                TextView contentTextView = ViewFinder.find(convertView, R.id.tv_official_msg_content);
                TextView timeTextView = ViewFinder.find(convertView, R.id.tv_official_msg_time);
                ImageView pictureImageView = ViewFinder.find(convertView, R.id.iv_official_msg_picture);
                View accountLayout = ViewFinder.find(convertView, R.id.layout_official_account_msg);
                // The article bean itself is the plain tag, which officialArticleClickListener
                // casts back to OfficialAccountsMsgVO to open the article.
                accountLayout.setTag(item.getMessage().getOfficialAcountsBeanList().get(0));
                accountLayout.setOnClickListener(officialArticleClickListener);
                contentTextView.setText(item.getMessage().getOfficialAcountsBeanList().get(0).getBrief());
                titleTextView.setText(item.getMessage().getOfficialAcountsBeanList().get(0).getTitle());
                timeTextView.setText(StringListUtils.formatTime(item.getMessage().getOfficialAcountsBeanList().get(0).getTime(), "yyyy-MM-dd HH:mm:ss"));
                String picStr = item.getMessage().getOfficialAcountsBeanList().get(0).getAvatar();
                imageLoader.displayImage(UrlBuilder.getOfficialImageUrl(picStr), pictureImageView, officialBigOptions);
            } else if (getItemViewType(position) == 26) {
                // The article rows are rebuilt on every bind, since a recycled view still holds
                // the rows of the message it showed before.
                LinearLayout layout = (LinearLayout) ViewFinder.find(convertView, R.id.ll_officail_msg_multi);
                layout.removeAllViews();
                // Example with three articles: head view, divider, row, divider, row, which adds
                // five children; the last article gets no divider after it.
                for (int i = 0; i < item.getMessage().getOfficialAcountsBeanList().size(); i++) {
                    View rowView;
                    if (i == 0) {
                        View headView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_official_accounts_msg_multi_head, null);
                        layout.addView(headView);

                        View view = new View(mContext);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1);
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.item_line_color));
                        view.setLayoutParams(layoutParams);
                        // Padding on a 1 px plain View changes nothing visible; only the colour
                        // and the MATCH_PARENT × 1 layout params form the divider line.
                        view.setPadding(10, 0, 10, 0);
                        layout.addView(view);
                        rowView = headView;
                    } else if (i < item.getMessage().getOfficialAcountsBeanList().size() - 1) {
                        View headView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_official_accounts_msg_multi_row, null);
                        layout.addView(headView);

                        View view = new View(mContext);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1);
                        view.setPadding(10, 0, 10, 0);
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.item_line_color));
                        view.setLayoutParams(layoutParams);
                        layout.addView(view);
                        rowView = headView;
                    } else {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_official_accounts_msg_multi_row, null);
                        layout.addView(rowView);
                    }

                    // The head layout has the large picture view and row layouts the small one, so
                    // each lookup is null-checked and only the view that exists is loaded.
                    if (rowView != null) {
                        TextView titleTextView = (TextView) rowView.findViewById(R.id.tv_official_msg_title);
                        titleTextView.setText(item.getMessage().getOfficialAcountsBeanList().get(i).getTitle());
                        ImageView pictureImageView = (ImageView) rowView.findViewById(R.id.iv_official_msg_picture);
                        ImageView pictureImageViewSmall = (ImageView) rowView.findViewById(R.id.iv_official_msg_picture_small);
                        String picStr = item.getMessage().getOfficialAcountsBeanList().get(i).getAvatar();
                        if (pictureImageView != null) {
                            imageLoader.displayImage(UrlBuilder.getOfficialImageUrl(picStr), pictureImageView, officialBigOptions);
                        }
                        if (pictureImageViewSmall != null) {
                            imageLoader.displayImage(UrlBuilder.getOfficialImageUrl(picStr), pictureImageViewSmall, officialSmallOptions);
                        }
                        rowView.setTag(item.getMessage().getOfficialAcountsBeanList().get(i));
                        rowView.setOnClickListener(officialArticleClickListener);
                    }

                }
            }
        } else if (MessageUtils.isMicroAppMessage(item)) {
            LinearLayout microAppLayout = ViewFinder.find(convertView, R.id.micro_app_msg_layout);
            // The keyed tag carries the message for bubbleLongClickListener, which reads only
            // R.id.tag_msg.
            microAppLayout.setTag(R.id.tag_msg, item);
            microAppLayout.setOnLongClickListener(bubbleLongClickListener);

            CircleImageView imageView = ViewFinder.find(convertView, R.id.iv_avatar);
            String avatar = UrlBuilder.getAvatarUrl(item.getSender());
            imageLoader.displayImage(avatar, imageView, avatarOptions);

            TextView tvName = ViewFinder.find(convertView, R.id.iv_name);
            tvName.setText(item.getSenderName());

            TextView mContentTile = ViewFinder.find(convertView, R.id.micro_app_msg_layout_title);
            mContentTile.setText(MessageUtils.getAiTitle(item));
            ImageView mImageView = ViewFinder.find(convertView, R.id.micro_app_msg_layout_image);
            String mImgUrl = item.getMessage().getAvatar();

            // 消息阅读状态
            ImageView readStateView = ViewFinder.find(convertView, R.id.im_work_unread_icon);
            // A read state of 1 means read and hides the unread dot; any other value shows it.
            if (item.getReadState() == 1) {
                readStateView.setVisibility(View.INVISIBLE);
            } else {
                readStateView.setVisibility(View.VISIBLE);
            }

            // Rows without an image URL collapse the image view rather than show a placeholder.
            if (TextUtils.isEmpty(mImgUrl)) {
                mImageView.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(mImgUrl, mImageView, microAppOptions);
            }

            // 内容
            TextView mContentTextView = ViewFinder.find(convertView, R.id.micro_app_msg_layout_content);
            mContentTextView.setText(MessageUtils.getMicroAppMessageText(item));
            TextView mDetailTextView = ViewFinder.find(convertView, R.id.micro_app_msg_layout_click_detail);

            // The four URLs are captured as finals because the click listener below reads them
            // after getView returns.
            final String originUrl = item.getMessage().getUrl();
            final String mobileUrl = item.getMessage().getMobileUrl();
            final String originRedirectUrl = item.getMessage().getRedirectUrl();
            final String mobileRedirectUrl = item.getMessage().getMobileRedirectUrl();
            item.getMessage().getMicroAppBean().getTokenType();

            // When none of the four URLs is set, the bubble is disabled and both the "click for
            // detail" text and the unread dot are hidden, so the message cannot be opened or
            // marked read through this bubble.
            if (TextUtils.isEmpty(mobileUrl) && TextUtils.isEmpty(originUrl) && TextUtils.isEmpty(mobileRedirectUrl) && TextUtils.isEmpty(originRedirectUrl)) {
                mDetailTextView.setVisibility(View.INVISIBLE);
                readStateView.setVisibility(View.INVISIBLE);
                microAppLayout.setEnabled(false);
            } else {
                mDetailTextView.setVisibility(View.VISIBLE);
                microAppLayout.setEnabled(true);

                microAppLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mobile redirect URL is preferred over the origin one; the plain url
                        // and mobileUrl only decide whether the bubble is enabled and are never
                        // opened here.
                        String redirectUrl = TextUtils.isEmpty(mobileRedirectUrl) ? originRedirectUrl : mobileRedirectUrl;
                        if (!TextUtils.isEmpty(redirectUrl)) {
                            Intent intent = new Intent(mContext, H5AppActivity.class);
                            intent.putExtra("H5_URL", redirectUrl);
                            intent.putExtra("H5_TITLE", "");
                            // H5AppActivity receives H5_COOKIEIM_FLAG as true only when the
                            // message's fun field equals "IM".
                            intent.putExtra("H5_COOKIEIM_FLAG", TextUtils.equals(item.getMessage().getFun(), "IM"));
                            mContext.startActivity(intent);

                        }
                        // Read state is set in memory, on the server and in the local database;
                        // the refresh then hides the unread dot. The database update happens even
                        // when no redirect URL was opened.
                        item.setReadState(1);
                        String id = MessageUtils.getChatTargetId(item);

                        //标记消息已读接口
                        markChatRecordRead(item.getId(), item.getRecipient());

                        // 更新数据库
                        SnapDBManager.getInstance(SnapApplication.context).updateMessage(id, item.getId());
                        notifyDataSetChanged();
                    }
                });

            }
        } else if (MessageUtils.isTaskMessage(item)) {
            LinearLayout taskLayout = ViewFinder.find(convertView, R.id.task_msg_layout);
            taskLayout.setTag(R.id.tag_msg, item);
            taskLayout.setOnLongClickListener(bubbleLongClickListener);

            TextView typeView = ViewFinder.find(convertView, R.id.item_task_notice);
            TextView titleView = ViewFinder.find(convertView, R.id.task_msg_title);
            TextView commentView = ViewFinder.find(convertView, R.id.task_msg_comment);
            TextView executorView = ViewFinder.find(convertView, R.id.task_msg_executor);
            TextView planTimeView = ViewFinder.find(convertView, R.id.task_msg_date);
            ImageView readStateView = ViewFinder.find(convertView, R.id.im_work_unread_icon);

            // 消息阅读状态
            if (item.getReadState() == 1) {
                readStateView.setVisibility(View.INVISIBLE);
            } else {
                readStateView.setVisibility(View.VISIBLE);
            }

            // The task header text comes from MessageUtils; the fields below come from the msgJson
            // bean and stay as last bound when that bean is null.
            typeView.setText(MessageUtils.getTaskText(item));

            ReceivedMessageMsgJsonBean taskBean = item.getMessage().getMsgJson();

            if (taskBean != null) {
                titleView.setText(taskBean.title);
                executorView.setText(taskBean.userName);
                planTimeView.setText(StringListUtils.formatTime(taskBean.time, "yyyy-MM-dd"));

                // An empty comment hides its line instead of leaving a blank gap.
                commentView.setVisibility(TextUtils.isEmpty(taskBean.comment) ? View.GONE : View.VISIBLE);
                commentView.setText(taskBean.comment);
            }

            // The click handler reads the message from the keyed tag set above, so that tag must
            // be in place before the listener can fire.
            taskLayout.setOnClickListener(taskClickListener);

        } else if (MessageUtils.isUntypedMessage(item)) {
            // AI 未确定内容处理
            ReceivedMessageFileBean fileBean = item.getMessage().getFmfb();

            // Unconfirmed AI results are shown by subType, each filling the avatar, title,
            // description and separator line; the whole card then opens through
            // messageClickListener.
            LinearLayout rootLayout = ViewFinder.find(convertView, R.id.ai_root_layout);
            final ImageView avatarImageView = ViewFinder.find(convertView, R.id.ai_avatar);
            TextView titleTextView = ViewFinder.find(convertView, R.id.ai_name);
            TextView descTextView = ViewFinder.find(convertView, R.id.ai_description);

            TextView contentTextView = ViewFinder.find(convertView, R.id.ai_reminder);
            contentTextView.setText(MessageUtils.getAiPreviewText(item));

            View aiLineView = ViewFinder.find(convertView, R.id.ai_line);
            aiLineView.setVisibility(View.VISIBLE);

            String subType = item.getMessage().getSubType();
            // 文件
            if ("file".equals(subType)) {
                // The icon is chosen from the file extension; the tag string built from that
                // resource id identifies this load, so the callbacks can tell whether the view
                // still expects it.
                final int file = FileIconUtils.getFileIconRes(fileBean.getExt());

                final String tag = "drawable" + file;
                avatarImageView.setTag(tag);
                avatarImageView.setBackgroundResource(0);
                imageLoader.displayImage(tag, avatarImageView,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // Each loader callback compares the loaded URI with the view's
                                // current tag; a recycled view already tagged for another message
                                // ignores late results instead of showing the wrong picture.
                                if (s.equals(avatarImageView.getTag())) {
                                    avatarImageView.setImageResource(file);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (s.equals(avatarImageView.getTag())) {
                                    avatarImageView.setImageBitmap(bitmap);
                                }
                            }
                        });

                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(fileBean.getName());
                descTextView.setVisibility(View.GONE);
                aiLineView.setVisibility(View.INVISIBLE);
                // Contact
            } else if ("contact".equals(subType)) {
                if (ChatActivity.showGifEnabled) {
                    // The GIF path clears the tag first, so any pending loader callback for this
                    // view no longer matches and cannot overwrite the animation.
                    avatarImageView.setTag(null);
                    Glide.with(mContext).load(R.drawable.test_contact).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(avatarImageView);
                } else {
                    // The avatar URL serves as both the load URI and the view tag, so the
                    // stale-result check compares like with like.
                    final String contactTag = UrlBuilder.getAvatarUrl(fileBean.getContact().getUserId());
                    avatarImageView.setTag(contactTag);
                    avatarImageView.setBackgroundResource(0);
                    imageLoader.displayImage(contactTag, avatarImageView, contactDefaultOptions,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    if (s.equals(avatarImageView.getTag())) {
                                        avatarImageView.setImageResource(R.drawable.icon_default_person_small);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if (s.equals(avatarImageView.getTag())) {
                                        avatarImageView.setImageBitmap(bitmap);
                                    }

                                }
                            });
                }
                descTextView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                descTextView.setText(fileBean.getContact().getDepartName());
                titleTextView.setText(fileBean.getContact().getUserName());
                // contacts
            } else if ("contacts".equals(subType)) {
                if (ChatActivity.showGifEnabled) {
                    avatarImageView.setTag(null);
                    Glide.with(mContext).load(R.drawable.test_contact).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(avatarImageView);
                } else {

                    // A fixed tag string is loaded; if the load fails, the callback falls back to
                    // the multiple-contacts icon resource.
                    final String contactDrawableTag = "drawable2131230891";
                    avatarImageView.setTag(contactDrawableTag);
                    avatarImageView.setBackgroundResource(0);
                    imageLoader.displayImage(contactDrawableTag, avatarImageView,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    if (s.equals(avatarImageView.getTag())) {
                                        avatarImageView.setImageResource(R.drawable.chat_ai_multiple_contacts_icon);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if (s.equals(avatarImageView.getTag())) {
                                        avatarImageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                }
                titleTextView.setVisibility(View.VISIBLE);
                String title = fileBean.getContact().getUserName();
                titleTextView.setText(title);

                descTextView.setVisibility(View.VISIBLE);
                String descTitle = MessageUtils.getAiContactsText(item);
                // The first occurrence of the contact name in the description is coloured;
                // example: a three-character name found at index 5 gets a span from 5 to 8, and a
                // name that does not occur leaves plain text.
                int len = title.length();
                int index = descTitle.indexOf(title);

                if (index != -1) {
                    SpannableString msp = new SpannableString(descTitle);
                    int highlightColor = mContext.getResources().getColor(R.color.common_text_color_black);
                    msp.setSpan(new ForegroundColorSpan(highlightColor), index, len + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descTextView.setText(msp);
                } else {
                    descTextView.setText(descTitle);
                }

                // micro app
            } else if ("microapp".equals(subType)) {
                // The micro-app icon is fetched through the avatar URL built from the attachment
                // id, with microAppDefaultOptions as placeholder and the listener as failure
                // fallback.
                final String microAppTag = UrlBuilder.getAvatarUrl(fileBean.getId());
                avatarImageView.setBackgroundResource(0);
                avatarImageView.setTag(microAppTag);
                imageLoader.displayImage(microAppTag, avatarImageView,
                        microAppDefaultOptions,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                if (s.equals(avatarImageView.getTag())) {
                                    avatarImageView.setImageResource(R.drawable.chat_ai_default_micro_app_icon);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (s.equals(avatarImageView.getTag())) {
                                    avatarImageView.setImageBitmap(bitmap);
                                }
                            }
                        });

                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(fileBean.getName());
                descTextView.setVisibility(View.GONE);
                aiLineView.setVisibility(View.INVISIBLE);
            } else if ("Microinfo".equals(subType)
                    || "OhwyaaArticle".equals(subType)) {
                if (ChatActivity.showGifEnabled) {
                    avatarImageView.setTag(null);
                    Glide.with(mContext).load(R.drawable.webview_loading_en).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(avatarImageView);
                } else {
                    avatarImageView.setImageResource(R.drawable.chat_ai_ohwyaa_article_icon);
                }

                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(fileBean.getName());

                descTextView.setVisibility(View.VISIBLE);
                String desc = ResourceStringUtils.getString(R.string.ai_article_desc_message);
                // createTime must hold epoch milliseconds as a decimal string; Long.parseLong
                // throws on anything else, and this call is not inside a try block.
                desc = String.format(desc, fileBean.getCreatorName(), DateUtils.formatMillis(Long.parseLong(fileBean.getCreateTime()), "yyyy-MM-dd"));
                descTextView.setText(desc);
                aiLineView.setVisibility(View.VISIBLE);
            } else if ("Microinfos".equals(subType)
                    || "OhwyaaArticles".equals(subType)) {
                if (ChatActivity.showGifEnabled) {
                    avatarImageView.setTag(null);
                    Glide.with(mContext).load(R.drawable.webview_loading_en).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(avatarImageView);
                } else {
                    avatarImageView.setImageResource(R.drawable.chat_ai_multiple_ohwyaa_icon);
                }

                titleTextView.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.VISIBLE);
                // langJson must hold userName and num; when parsing fails the exception is logged
                // and the title and description keep whatever text the view held before.
                try {
                    String langJson = item.getMessage().getLangJson();
                    JSONObject json = new JSONObject(langJson);
                    String userName = json.getString("userName");
                    final int num = json.getInt("num");
                    titleTextView.setText(userName + ResourceStringUtils.getString(R.string.ai_article));
                    final String desc = String.format(ResourceStringUtils.getString(R.string.ai_multi_article_desc_message), num, userName);
                    // highlightUserName colours only the first occurrence of the name inside the
                    // formatted description.
                    descTextView.setText(highlightUserName(desc, userName));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                aiLineView.setVisibility(View.VISIBLE);

            } else if ("group".equals(subType)) {
                // Glide plain load without GIF decoding here, unlike the contact and article
                // branches.
                if (ChatActivity.showGifEnabled) {
                    avatarImageView.setTag(null);
                    Glide.with(mContext).load(R.drawable.test_group).into(avatarImageView);
                } else {
                    imageLoader.displayImage(UrlBuilder.getGroupAvatarUrl(fileBean.getId()), avatarImageView, avatarOptions);
                }

                String name = fileBean.getName();
                titleTextView.setText(name);
                titleTextView.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.GONE);
                aiLineView.setVisibility(View.GONE);
            } else if ("groups".equals(subType)) {
                if (ChatActivity.showGifEnabled) {
                    avatarImageView.setTag(null);
                    Glide.with(mContext).load(R.drawable.test_group).into(avatarImageView);
                } else {
                    avatarImageView.setImageResource(R.drawable.chat_ai_multiple_group_icon);
                }
                // Same langJson contract as the article list: userName and num are read, and a
                // parse failure leaves the texts unchanged.
                try {
                    String langJson = item.getMessage().getLangJson();
                    JSONObject json = new JSONObject(langJson);
                    String userName = json.getString("userName");
                    final int num = json.getInt("num");
                    titleTextView.setText(userName + ResourceStringUtils.getString(R.string.ai_group));
                    final String desc = String.format(ResourceStringUtils.getString(R.string.ai_group_desc_message), num, userName);
                    descTextView.setText(highlightUserName(desc, userName));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                titleTextView.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.VISIBLE);
                aiLineView.setVisibility(View.VISIBLE);
            } else if ("multiple".equals(subType)) {
                if (ChatActivity.showGifEnabled) {
                    avatarImageView.setTag(null);
                    Glide.with(mContext).load(R.drawable.test_complex).into(avatarImageView);
                } else {
                    avatarImageView.setImageResource(R.drawable.chat_ai_multiple_type_icon);
                }
                // Mixed results show the bare userName as title, without a suffix string.
                try {
                    String langJson = item.getMessage().getLangJson();
                    JSONObject json = new JSONObject(langJson);
                    String userName = json.getString("userName");
                    final int num = json.getInt("num");
                    titleTextView.setText(userName);
                    final String desc = String.format(ResourceStringUtils.getString(R.string.ai_multi_type_desc_message), num, userName);
                    descTextView.setText(highlightUserName(desc, userName));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                titleTextView.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.VISIBLE);
                aiLineView.setVisibility(View.VISIBLE);
            }

            // The same keyed tag feeds messageClickListener; unrecognised subTypes still get the
            // click handler but no avatar or title changes.
            rootLayout.setTag(R.id.tag_msg, item);
            rootLayout.setOnClickListener(messageClickListener);
        } else {
            CircleImageView avatarView = ViewFinder.find(convertView, R.id.iv_avatar);
            // Sender names are shown only for received rows in group, teamGroup, groupMeeting and
            // groupTraining conversations; in one-to-one chats the name view is hidden.
            TextView userNameView = ViewFinder.find(convertView, R.id.iv_name);
            // 群组类会话中显示对方名称
            if ((targetType.equals("group") || targetType.equals("teamGroup") || targetType.equals("groupMeeting") || targetType.equals("groupTraining")) && !isSentViewType(getItemViewType(position))) {
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(item.getSenderName());
            } else {
                userNameView.setVisibility(View.GONE);
            }
            // Tapping any avatar, own or other, opens the sender's contact page through
            // ContactUtils.markFriendsRead with setFromContact(false).
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到用户界面
                    ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
                    target.setFromContact(false);
                    target.setUserId(item.getSender());
                    ContactUtils.markFriendsRead(mContext, target);
                }
            });

            // When the current user has no avatar list, no avatar is loaded at all and a recycled
            // view keeps its previous image.
            List<String> avatars = UserProfileManager.getInstance().getCurrentUser().getAvatars();
            if (avatars != null && !avatars.isEmpty()) {
                // Sent rows use the second entry of the current user's avatar list, with the
                // default person icon when it is null or empty; received rows build the sender's
                // avatar URL from the sender id.
                String remoteCurrUserAvatar = UserProfileManager.getInstance().getCurrentUser().getAvatars().get(1);
                if (isSentViewType(getItemViewType(position))) {
                    if (null == remoteCurrUserAvatar || "".equals(remoteCurrUserAvatar)) {
                        // resource 路径
                        avatarView.setImageResource(R.drawable.icon_default_person_small);
                    } else {
                        imageLoader.displayImage(remoteCurrUserAvatar, avatarView, avatarOptions);
                    }
                } else {
                    String senderAvatar = UrlBuilder.getAvatarUrl(item.getSender());
                    imageLoader.displayImage(senderAvatar, avatarView, avatarOptions);
                }
            }

            final ReceivedMessageFileBean fileBean = item.getMessage().getFmfb();
            if ("".equals(fileBean.getFrom())) {
                EmojiconTextView contentTextView = ViewFinder.find(convertView, R.id.tv_message);
                if (contentTextView != null) {
                    // buildLinkedText can return null, in which case an empty string is shown
                    // rather than stale text.
                    CharSequence spannableString = buildLinkedText(item);
                    // LinkMovementMethod is what delivers taps to the ClickableSpans; without it
                    // the LinkSpans would draw but never fire.
                    contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    contentTextView.setText(spannableString == null ? "" : spannableString);
                    // Friend welcome messages replace the built text with a fixed localized
                    // string, which drops any link spans.
                    if (MessageUtils.isFriendWelcomeMsg(item)) {
                        contentTextView.setText(ResourceStringUtils.getString(R.string.friend_welcome_msg));
                    }
                    // The keyed tag serves two readers: bubbleLongClickListener and LinkSpan,
                    // which uses the message's long-click flag to ignore the tap that ends a long
                    // press.
                    contentTextView.setOnLongClickListener(bubbleLongClickListener);
                    contentTextView.setTag(R.id.tag_msg, item);
                }
            } else if ("image".equals(fileBean.getFrom())) {
                ImageView imageView = ViewFinder.find(convertView, R.id.iv_picture);
                // 点击查看原图
                String path = resolveThumbnailPath(fileBean);
                // Sent images use the right bubble mask and received ones the left, so the picture
                // takes the shape of its speech bubble.
                if (item.getSender().equals(currentUserId)) {
                    imageLoader.displayImage(path, imageView, imageRightOptions);
                } else {
                    imageLoader.displayImage(path, imageView, imageLeftOptions);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The real path is resolved at click time, so a file removed after the row
                        // was bound is noticed then.
                        String path = resolveRealPath(fileBean);
                        try {
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("image_url", path);
                            intent.putExtra("image_from_chat", true);
                            intent.putExtra("targetId", targetId);
                            intent.putExtra("messageType", targetType);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                imageView.setOnLongClickListener(bubbleLongClickListener);
                imageView.setTag(R.id.tag_msg, item);
            } else if ("file".equals(fileBean.getFrom()) && fileBean.getSecond() != 0) {
                // Voice rows size the bubble by duration, download missing received files, attach
                // a ChatAudioPlayer and show the playing animation; any exception inside is shown
                // as a Toast instead of breaking the list.
                final LinearLayout voiceLayout = ViewFinder.find(convertView, R.id.layout_voice);
                try {
                    ImageView voice_anim = ViewFinder.find(convertView, R.id.iv_voice);
                    final TextView voiceLength = ViewFinder.find(convertView, R.id.tv_voice_length);
                    final ImageView unreadFlag = ViewFinder.find(convertView, R.id.iv_unread_flag);
                    voiceLength.setVisibility(View.VISIBLE);

                    // 自己发送的语音
                    if (item.getSender().equals(currentUserId)) {
                        // Own voice messages show their length only when getMessageType() is 1 or
                        // -1; other values hide the length and leave the bubble width untouched.
                        if (item.getMessageType() == 1 || item.getMessageType() == -1) {
                            voiceLength.setVisibility(View.VISIBLE);
                            // Width grows linearly with the rounded duration and is capped at
                            // maxBubbleWidth; example on a 1080 px screen: 10 s gives 216 + 702 /
                            // 60 × 10 = 333 px, while from 42 s on the result passes 702 and is
                            // capped at 702.
                            int duration = CommonUtils.roundHalfUp(fileBean.getSecond());
                            voiceLayoutParams = voiceLayout.getLayoutParams();
                            voiceLayoutParams.width = (int) (minBubbleWidth + maxBubbleWidth / 60.0f * duration);
                            if (voiceLayoutParams.width > maxBubbleWidth) {
                                voiceLayoutParams.width = maxBubbleWidth;
                            }
                            voiceLength.setText(CommonUtils.formatDurationSeconds(duration));
                        } else {
                            voiceLength.setVisibility(View.INVISIBLE);
                        }
                        ViewFinder.find(convertView, R.id.layout_voice);
                    } else {
                        // 接收到语音
                        unreadFlag.setVisibility(View.INVISIBLE);
                        voiceLength.setVisibility(View.VISIBLE);
                        // Received voice uses the same width formula and always shows its length.
                        int duration = CommonUtils.roundHalfUp(fileBean.getSecond());
                        voiceLayoutParams = voiceLayout.getLayoutParams();
                        voiceLayoutParams.width = (int) (minBubbleWidth + maxBubbleWidth / 60.0f * duration);
                        if (voiceLayoutParams.width > maxBubbleWidth) {
                            voiceLayoutParams.width = maxBubbleWidth;
                        }
                        voiceLength.setText(CommonUtils.formatDurationSeconds(duration));

                        //如果文件不存在，则去服务端下载
                        if (!isVoiceDownloaded(targetId, fileBean)) {
                            String savePath = path + targetId + File.separator;
                            String fileId = item.getMessage().getFmfb().getId();
                            String saveName = fileId + "." + item.getMessage().getFmfb().getExt();

                            // The download address carries the file id and the tenant id from
                            // AppPreferences as query parameters.
                            String downloadFileUrl = UrlBuilder.getServerUrl() + downloadUrl + "?fileId=" + fileId + "&tenantId=" + AppPreferences.getInstance().getTenantId();
                            // FileDownloader runs on a background thread; the three execute
                            // arguments map in order to URL, folder and file name, and the
                            // returned status is not acted on.
                            AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                }

                                @Override
                                protected Integer doInBackground(String... strings) {
                                    return FileDownloader.download(strings[0], strings[1], strings[2]);
                                }

                                @Override
                                protected void onPostExecute(Integer integer) {
                                    super.onPostExecute(integer);
                                    integer.intValue();
                                }
                            };
                            // The download starts only if the combined name stays inside the
                            // target folder after canonicalisation, so an id or extension that
                            // resolves elsewhere starts no download.
                            if (isInsideDir(savePath, saveName)) {
                                task.execute(downloadFileUrl, savePath, saveName);
                            }
                        }

                    }

                    final ImageView finalVoice_anim = voice_anim;
                    // A new ChatAudioPlayer is attached on each bind with the adapter and the
                    // whole message list.
                    voiceLayout.setOnClickListener(new ChatAudioPlayer(mContext, this, getMessages().get(position), finalVoice_anim, targetId, getMessages()));

                    //判断最后一个播放语音的消息位置和即将刷新的位置是否相同，实现语音播放动画
                    if (ChatAudioPlayer.activePlayer != null && ChatAudioPlayer.isPlaying && ChatAudioPlayer.playingBean.equals(getMessages().get(position))) {
                        // 播放和停止动画的动画
                        if (item.getSender().equals(currentUserId)) {
                            ((ImageView) voice_anim).setImageResource(R.drawable.anim_chat_voice_right);
                        } else {
                            ((ImageView) voice_anim).setImageResource(R.drawable.anim_chat_voice_left);
                        }

                        AnimationDrawable anim = (AnimationDrawable) ((ImageView) voice_anim).getDrawable();
                        anim.start();
                    } else {
                        if (item.getSender().equals(currentUserId)) {
                            ((ImageView) voice_anim).setImageResource(R.drawable.voice_left3);
                        } else {
                            ((ImageView) voice_anim).setImageResource(R.drawable.voice_right3);
                        }
                    }

                } catch (final Exception e) {
                    // Covers failures in lookup, sizing or playback setup; the row is still
                    // returned and the long-click wiring below still runs.
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                voiceLayout.setOnLongClickListener(bubbleLongClickListener);
                voiceLayout.setTag(R.id.tag_msg, item);
            } else if ("CloudFile".equals(fileBean.getFrom())) {
                // Cloud files show name and size; image-type extensions open the picture viewer
                // and all others open the network file detail screen.
                RelativeLayout layout = ViewFinder.find(convertView, R.id.layout_file);
                TextView fileTitle = ViewFinder.find(convertView, R.id.iv_file_name);
                TextView fileSize = ViewFinder.find(convertView, R.id.iv_file_size);
                String fileName = fileBean.getName();

                fileTitle.setText(fileName);
                // 百分比小数点后面两位
                long size = fileBean.getSize();
                // Sizes above 1048576 bytes show as MB with two decimals, from 1024 bytes as KB,
                // below that as bytes; example: 1500000 gives 1.43MB, exactly 1048576 gives
                // 1024.00KB and 512 gives 512B.
                if (size > 1048576) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    String fileS = df.format(size / 1048576f) + "MB";
                    fileSize.setText(fileS);
                } else if (size >= 1024) {
                    float kb = size / 1024f;
                    DecimalFormat df = new DecimalFormat("#.00");
                    String tmpSize = df.format(kb) + "KB";
                    fileSize.setText(tmpSize);
                } else {
                    fileSize.setText(size + "B");
                }

                // 根据文件类型，设置不同的操作
                if (ImageUtils.isImage(fileBean.getExt())) {
                    // Image files reuse the chat picture viewer with the same extras as image
                    // messages, resolving the local path only when tapped.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String path = resolveRealPath(fileBean);
                            try {
                                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                intent.putExtra("image_url", path);
                                intent.putExtra("image_from_chat", true);
                                intent.putExtra("targetId", targetId);
                                intent.putExtra("messageType", targetType);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The size is passed as a string, along with both ids, the
                            // conversation type, the current user and the target id.
                            NetFileDetailActivity.start(mContext, fileBean.getuId(), fileBean.getId(), fileBean.getSize().toString(), fileBean.getName(), targetType, currentUserId, targetId);
                        }
                    });
                }
                layout.setTag(R.id.tag_msg, item);
                layout.setOnLongClickListener(bubbleLongClickListener);
            } else if (StringUtils2.equals("folder", fileBean.getFrom())) {
                RelativeLayout folderLayout = ViewFinder.find(convertView, R.id.folder_layout);
                TextView operator = ViewFinder.find(convertView, R.id.folder_operator);
                TextView folderName = ViewFinder.find(convertView, R.id.folder_name);

                operator.setText(String.format(mContext.getString(R.string.chat_share_dir), fileBean.getOwnerName()));
                folderName.setText(fileBean.getName());

                // The plain tag and the R.id.tag_msg keyed tag are separate slots on a View, so
                // folderClickListener and the long-click handler each find the message without
                // overwriting one another.
                folderLayout.setTag(item);
                folderLayout.setOnClickListener(folderClickListener);
                folderLayout.setOnLongClickListener(bubbleLongClickListener);
                folderLayout.setTag(R.id.tag_msg, item);
            } else if (StringUtils2.equals("location", fileBean.getFrom())) {
                TextView locationName = ViewFinder.find(convertView, R.id.tv_location_name);
                TextView locationAddress = ViewFinder.find(convertView, R.id.tv_location_address);
                ImageView snapShot = ViewFinder.find(convertView, R.id.iv_location);
                RelativeLayout layout = ViewFinder.find(convertView, R.id.layout_location);
                // The location must be exactly two comma-separated parts; any other shape skips
                // the snapshot and address text, but the click listener is still attached.
                String[] locations = StringUtils2.split(item.getMessage().getFmfb().getLocation(), ",");

                if (locations.length == 2) {
                    // Parts that do not parse as numbers become 0.
                    double latitude = StringUtils2.toDouble(locations[0], 0D);
                    double longitude = StringUtils2.toDouble(locations[1], 0D);
                    // The same point is passed twice, presumably as map centre and marker, along
                    // with the row's height and width dimensions.
                    String url = UrlBuilder.getLocationSnapshotUrl(
                            latitude, longitude, latitude, longitude,
                            mContext.getResources().getDimension(R.dimen.chat_type_location_height),
                            mContext.getResources().getDimension(R.dimen.chat_type_location_width));
                    imageLoader.displayImage(url, snapShot, locationOptions);
                    AddressInfoVO addressInfoVO = JsonUtils.fromJson(fileBean.getInfo(), AddressInfoVO.class);
                    if (addressInfoVO != null) {
                        locationName.setText(addressInfoVO.getName());
                        locationAddress.setText(addressInfoVO.getAddress());

                        // Without an address line, the place name may take two lines; with one,
                        // the name is held to a single line.
                        if (StringUtils2.isEmpty(addressInfoVO.getAddress())) {
                            locationAddress.setVisibility(View.GONE);
                            locationName.setMaxLines(2);
                        } else {
                            locationAddress.setVisibility(View.VISIBLE);
                            locationName.setMaxLines(1);
                        }
                    }
                }

                layout.setTag(item);
                layout.setOnClickListener(locationClickListener);
                layout.setOnLongClickListener(bubbleLongClickListener);
                layout.setTag(R.id.tag_msg, item);
            } else if (StringUtils2.equals("contact", fileBean.getFrom())) {
                final TextView cardName = ViewFinder.find(convertView, R.id.card_name);
                final TextView cardId = ViewFinder.find(convertView, R.id.card_id);
                CircleImageView cardIcon = ViewFinder.find(convertView, R.id.card_icon);
                LinearLayout cardLayout = ViewFinder.find(convertView, R.id.card_layout);
                TextView cardTip = ViewFinder.find(convertView, R.id.card_tip);
                CardVO cardVO = fileBean.getContact();
                if (cardVO != null) {
                    String departName = cardVO.getDepartName();
                    // An empty department is shown as the "position undefined" string.
                    cardId.setText(TextUtils.isEmpty(departName) ? mContext.getResources().getString(R.string.position_undefined) : departName);
                    cardName.setText(cardVO.getUserName());
                    imageLoader.displayImage(UrlBuilder.getAvatarUrl(cardVO.getUserId()), cardIcon, avatarOptions);
                }
                cardLayout.setTag(item);
                cardLayout.setOnClickListener(contactCardClickListener);
                cardTip.setText(mContext.getString(R.string.business_card));
                cardLayout.setOnLongClickListener(bubbleLongClickListener);
                cardLayout.setTag(R.id.tag_msg, item);
            } else if (TextUtils.equals("GroupQRCard", fileBean.getFrom())) {
                // The group card data is parsed from the info JSON; the click listener and the
                // GroupCardVO plain tag are set only when parsing succeeds, so an unparsable card
                // has only the long-click action.
                final GroupCardVO cardVO = JsonUtils.fromJson(fileBean.getInfo(), GroupCardVO.class);
                final TextView cardName = ViewFinder.find(convertView, R.id.card_name);
                final TextView cardId = ViewFinder.find(convertView, R.id.card_id);
                CircleImageView cardIcon = ViewFinder.find(convertView, R.id.card_icon);
                LinearLayout cardLayout = ViewFinder.find(convertView, R.id.card_layout);
                TextView cardTip = ViewFinder.find(convertView, R.id.card_tip);
                if (cardVO != null) {
                    cardName.setText(cardVO.groupName);
                    // The group member count is formatted into the group_person string.
                    cardId.setText(String.format(mContext.getString(R.string.group_person), cardVO.groupCount));
                    imageLoader.displayImage(cardVO.groupCoverUrl, cardIcon, avatarOptions);
                    cardLayout.setTag(cardVO);
                    cardLayout.setOnClickListener(groupCardClickListener);
                }
                cardTip.setText(mContext.getString(R.string.group_qr_code));
                cardLayout.setOnLongClickListener(bubbleLongClickListener);
                cardLayout.setTag(R.id.tag_msg, item);
            } else if (StringUtils2.equals("video", fileBean.getFrom())) {
                BubbleImageView cover = ViewFinder.find(convertView, R.id.video_cover);
                RelativeLayout layout = ViewFinder.find(convertView, R.id.layout_video);
                // A local cover image that exists is shown through a file URI; otherwise the
                // bean's real path is cleared and the remote cover URL is used.
                String path = item.getMessage().getFmfb().getVideoImageRealPath();
                if (!new File(path).exists()) {
                    fileBean.setRealPath("");
                    path = item.getMessage().getFmfb().getVideoImageUrl();
                } else {
                    path = ImageDownloader.Scheme.FILE.wrap(path);
                }

                // No load starts for an empty path, so the view keeps whatever it showed before.
                if (StringUtils2.isNotEmpty(path)) {
                    if (item.getSender().equals(currentUserId)) {
                        imageLoader.displayImage(path, cover, videoRightOptions);
                    } else {
                        imageLoader.displayImage(path, cover, videoLeftOptions);
                    }
                }

                layout.setTag(item);
                layout.setOnClickListener(videoClickListener);
                layout.setOnLongClickListener(bubbleLongClickListener);
                layout.setTag(R.id.tag_msg, item);
            } else if (TextUtils.equals("public_account", fileBean.getFrom())) {
                View cardLayout = ViewFinder.find(convertView, R.id.official_card_layout);
                TextView cardName = ViewFinder.find(convertView, R.id.official_card_name);
                CircleImageView cardIcon = ViewFinder.find(convertView, R.id.official_card_icon);
                cardName.setText(fileBean.getName());
                imageLoader.displayImage(UrlBuilder.getOfficialAccountAvatarUrl(fileBean.getuId()), cardIcon, avatarOptions);
                // Both official account cards tag the file bean itself; officialCardClickListener
                // tells them apart by its from value.
                cardLayout.setTag(fileBean);
                cardLayout.setOnClickListener(officialCardClickListener);
                cardLayout.setOnLongClickListener(bubbleLongClickListener);
                cardLayout.setTag(R.id.tag_msg, item);
            } else if (TextUtils.equals("public_account_article", fileBean.getFrom())) {
                // The article card is built from JSON in the attachment content; when that does
                // not parse, no text, click or long-click is bound.
                OfficialAccountsMsgVO cardVO = JsonUtils.fromJson(fileBean.getContent(),
                        OfficialAccountsMsgVO.class);
                View cardLayout = ViewFinder.find(convertView, R.id.official_article_card_layout);
                TextView cardTitle = ViewFinder.find(convertView, R.id.official_article_card_title);
                TextView cardContent = ViewFinder.find(convertView, R.id.official_article_card_content);
                CircleImageView cardIcon = ViewFinder.find(convertView, R.id.official_article_card_icon);
                if (cardVO != null) {
                    cardTitle.setText(cardVO.getTitle());
                    cardContent.setText(cardVO.getBrief());
                    imageLoader.displayImage(UrlBuilder.getOfficialImageUrl(cardVO.getAvatar()),
                            cardIcon, webUrlOptions);
                    cardLayout.setTag(fileBean);
                    cardLayout.setOnClickListener(officialCardClickListener);
                    cardLayout.setOnLongClickListener(bubbleLongClickListener);
                    cardLayout.setTag(R.id.tag_msg, item);
                }
            } else {
                // Unsupported kinds still support long press, so the host can offer its message
                // actions.
                RelativeLayout layout = ViewFinder.find(convertView, R.id.type_not_support_layout);
                layout.setTag(R.id.tag_msg, item);
                layout.setOnLongClickListener(bubbleLongClickListener);
            }

            // 团队组件消息
            if (isGroupTarget()) {
                RelativeLayout layout = ViewFinder.find(convertView, R.id.team_layout);
                // Only team card layouts contain team_layout, so other rows in these conversations
                // skip the click wiring.
                if (layout != null) {
                    layout.setOnClickListener(teamClickListener);
                    layout.setTag(item);
                    layout.setOnLongClickListener(bubbleLongClickListener);
                    layout.setTag(R.id.tag_msg, item);
                }

                TextView title = ViewFinder.find(convertView, R.id.team_title);
                TextView content = ViewFinder.find(convertView, R.id.team_content);
                TextView referUsers = ViewFinder.find(convertView, R.id.team_referUsers);
                ReceivedMessageMsgJsonBean msgJson = item.getMessage().getMsgJson();

                if ("meeting".equals(item.getMessage().getType())) {
                    title.setText(MessageUtils.getMeetingText(item));
                    content.setText(MessageUtils.getMeetingTheme(item));

                    ImageView meetIcon = ViewFinder.find(convertView, R.id.team_meet_icon);
                    // The icon reflects the operation: update, cancel, or creation for any other
                    // value.
                    meetIcon.setBackgroundResource(getMeetingIconRes(msgJson.operation));
                    // Example: memberNames of ["a","b"] is shown as "@a@b".
                    referUsers.setText(buildMemberNames(msgJson.memberNames));
                } else if ("discussion".equals(item.getMessage().getType())) {
                    title.setText(MessageUtils.getDiscussionText(item));
                    // Discussion content is a JSON object whose "text" is shown with emoji
                    // parsing; missing or malformed JSON shows an empty string.
                    content.setText(EmojiTextUtils.parseEmoji(mContext, parseTextFromJson(msgJson.content)));
                }
            }
            // h5 消息
            if (TextUtils.equals("url", item.getMessage().getType())) {
                // Link-preview rows show title, description and icon from msgJson, and the raw
                // message text as the address.
                ReceivedMessageMsgJsonBean msgJson = item.getMessage().getMsgJson();
                View webUrlLayout = ViewFinder.find(convertView, R.id.web_url_layout);
                TextView webUrlTitle = ViewFinder.find(convertView, R.id.web_url_title);
                TextView webUrlAddress = ViewFinder.find(convertView, R.id.web_url_url);
                TextView webUrlContent = ViewFinder.find(convertView, R.id.web_url_content);
                ImageView webUrlIcon = ViewFinder.find(convertView, R.id.web_url_icon);
                String url = item.getMessage().getMsg();
                webUrlTitle.setText(msgJson.title);
                webUrlAddress.setText(url);
                webUrlContent.setText(msgJson.description);
                imageLoader.displayImage(msgJson.avatar, webUrlIcon, webUrlOptions);

                // The URL string is the plain tag that h5ClickListener reads.
                webUrlLayout.setTag(url);
                webUrlLayout.setOnClickListener(h5ClickListener);
                webUrlLayout.setTag(R.id.tag_msg, item);
                webUrlLayout.setOnLongClickListener(bubbleLongClickListener);
            }

            avatarView.setTag(R.id.tag_msg, item);
            // Long-pressing an avatar broadcasts its own event type, separate from the bubble
            // long-press.
            avatarView.setOnLongClickListener(avatarLongClickListener);

            if (MessageUtils.isSentByMe(item)) {
                ImageView failView = ViewFinder.find(convertView, R.id.iv_fail_resend);
                ProgressBar progressBar = ViewFinder.find(convertView, R.id.progress_load);

                // Local status 1 shows the resend icon, 2 shows the sending spinner, and any other
                // value hides both; each view is null-checked because not every sent layout
                // includes them.
                if (item.getLocalMsgStatus() == 1) {
                    if (failView != null) {
                        failView.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else if (item.getLocalMsgStatus() == 2) {
                    if (failView != null) {
                        failView.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (failView != null) {
                        failView.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                // The resend icon is tagged and wired even while hidden, so it works as soon as
                // the status changes.
                if (failView != null) {
                    failView.setTag(R.id.tag_msg, item);
                    failView.setOnClickListener(failIconClickListener);
                }
            }
        }

        return convertView;
    }

    /**
     * 标记聊天记录已读
     */
    private void markChatRecordRead(final String id, final String recipient) {
        // Reports one chat record as read for its recipient; the request is fire-and-forget with a
        // plain JsonResponseHandler, so a failed call leaves only the local read state changed.
        RequestParams params = new RequestParams();
        params.put("chatRecordId", id);
        params.put("recipient", recipient);
        HttpRequestUtils.sendAbsoluteRequest(
                UrlBuilder.getMarkReadUrl(), params, new JsonResponseHandler());
    }

    /**
     * Colours only the first occurrence of userName in source; example: "3 results for X" with
     * name "X" colours index 14 to 15, and a missing name returns the text uncoloured.
     */
    private SpannableString highlightUserName(String source, String userName) {
        SpannableString msp = new SpannableString(source);
        int len = userName.length();
        int index = source.indexOf(userName);
        if (index != -1) {
            msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color_black)), index, len + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return msp;
    }

    /**
     * Conversation types that carry team meeting and discussion cards.
     */
    private boolean isGroupTarget() {
        return TextUtils.equals(targetType, "teamGroup") ||
                TextUtils.equals(targetType, "groupMeeting") ||
                TextUtils.equals(targetType, "groupTraining");
    }

    /**
     * Maps an operation to a meeting card icon: update and cancel have their own icons; any other
     * value, including null, uses the creation icon.
     */
    private int getMeetingIconRes(String operateType) {
        if (TextUtils.equals("update", operateType)) {
            return R.drawable.team_talk_group_meet_change;
        } else if (TextUtils.equals("cancel", operateType)) {
            return R.drawable.team_talk_group_meet_cancle;
        } else {
            return R.drawable.team_talk_group_meet_create;
        }
    }

    /**
     * Reads the "text" member of a JSON object; empty input, malformed JSON or a missing key all
     * give an empty string, with the exception logged.
     */
    private String parseTextFromJson(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonContent = new JSONObject(content);
                return jsonContent.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Parses a JSON array of names and prefixes each with "@", without separators; empty or
     * unparsable input gives an empty string.
     */
    private String buildMemberNames(String refernUsers) {
        StringBuilder buff = new StringBuilder();
        if (!TextUtils.isEmpty(refernUsers)) {
            List<String> userNames = JsonUtils.fromJsonArray(refernUsers, String.class);
            if (userNames != null && !userNames.isEmpty()) {
                for (String name : userNames) {
                    buff.append("@").append(name);
                }
            }
        }
        return buff.toString();
    }

    /**
     * Link span that forwards taps to a shared listener and draws in the link colour without
     * underline.
     */
    private class LinkSpan extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener clickListener;
        private ReceivedMessageLinkBean linkBean;

        LinkSpan(View.OnClickListener listener, ReceivedMessageLinkBean bean) {
            clickListener = listener;
            linkBean = bean;
        }

        @Override
        public void onClick(View widget) {
            // A tap that follows a long press on the same message is swallowed once and clears the
            // flag that bubbleLongClickListener set; the next tap is handled normally.
            ReceivedMessageBodyBean bodyBean = (ReceivedMessageBodyBean) widget.getTag(R.id.tag_msg);
            if (bodyBean != null && bodyBean.isLongClick()) {
                bodyBean.setLongClick(false);
                return;
            }
            // The widget's plain tag is replaced with the link bean just before forwarding,
            // because linkClickListener reads the link from that slot.
            widget.setTag(linkBean);
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Builds the text bubble's content: links are found in the raw message, the two marker
     * patterns are removed, emoji are parsed, and each link range becomes a LinkSpan.
     */
    private SpannableString buildLinkedText(ReceivedMessageBodyBean item) {
        ReceivedMessageBaseBean messageBean = item.getMessage();
        List<ReceivedMessageLinkBean> links = MessageBuilder.getInstance().getLinks(messageBean.getMsg());
        String msgPrefix = messageBean.getMsg();
        msgPrefix = msgPrefix.replaceAll("\\(snapbot\\)", "").replaceAll("-\\*-", "");
        SpannableString message = EmojiTextUtils.parseEmoji(mContext, msgPrefix);
        if (message != null && links != null && !links.isEmpty()) {
            for (ReceivedMessageLinkBean link : links) {
                // Each link is stamped with the conversation type and the sender, so a command
                // broadcast from linkClickListener carries its context.
                link.setMessageType(targetType);
                link.setSender(item.getSender());
                link.setSenderName(item.getSenderName());
                // A link's end value is used as its length: the span runs from start to start +
                // end. Example: start 3 and end 5 cover characters 3 to 8, and the span is applied
                // only when 8 does not exceed the text length.
                if (Integer.valueOf(link.getStart()) + Integer.valueOf(link.getEnd()) <= message.length()) {
                    message.setSpan(new LinkSpan(linkClickListener, link),
                            Integer.valueOf(link.getStart()), Integer.valueOf(link.getStart()) + Integer.valueOf(link.getEnd()),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return message;
    }

    /**
     * Handles taps on unconfirmed AI result cards by subType. File results open file details
     * without a network check; every other subType first requires a network connection.
     */
    private View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps within AppUtils' fast-click window are ignored, so one screen opens
            // per tap.
            if (AppUtils.isFastClick()) {
                return;
            }
            ReceivedMessageBodyBean item = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            if (item == null) {
                return;
            }

            ReceivedMessageFileBean fileBean = item.getMessage().getFmfb();
            String subType = item.getMessage().getSubType();
            if ("file".equals(subType)) {
                // Users whose type is 1 cannot open OhwyaaFile results and get a permission toast
                // instead.
                boolean isHidden = UserProfileManager.getInstance().getCurrentUser().getType() == 1;
                boolean isOhwyaa = TextUtils.equals("OhwyaaFile", fileBean.getFrom());

                // 隐藏状态不显示ohwyaa文件
                if (isOhwyaa && isHidden) {
                    ToastUtils.showToastResId(SnapApplication.context, R.string.ai_ohwyaa_file_permission_denied);
                    return;
                }

                // The file detail screen is fed a FileVO assembled from the attachment;
                // createTime, when present, must be epoch milliseconds.
                FileVO fileVO = new FileVO();
                String uploadTime = fileBean.getCreateTime();
                if (!TextUtils.isEmpty(uploadTime)) {
                    uploadTime = AppUtils.formatDate(Long.valueOf(uploadTime));
                }
                String ownerName = fileBean.getCreatorName();
                // A missing creator name falls back to the current user's name.
                if (TextUtils.isEmpty(ownerName) && UserProfileManager.getInstance().getCurrentUser() != null) {
                    ownerName = UserProfileManager.getInstance().getCurrentUser().getUserName();
                }
                // The origin string tells FileDetailActivity which source the file came from.
                String origin = isOhwyaa ? "ai_ohwyaa" : "onlineDiskGroup";
                fileVO.setType(fileBean.getExt());
                fileVO.setUploadTime(uploadTime);
                fileVO.setName(fileBean.getName());
                fileVO.setDescription(ownerName);
                fileVO.setSizeInBytes(fileBean.getSize().toString());
                fileVO.setPreview(fileBean.getDownloadUrl());
                fileVO.setId(fileBean.getId());
                fileVO.setUid(fileBean.getuId());

                FileDetailActivity.start(origin, mContext, fileVO, null);
            } else {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNetworkError();
                    return;
                }

                if ("contact".equals(subType)) {
                    // Opening waits for the asynchronous visibility check in openContactCard; the
                    // cached avatar for the contact is cleared now, so the next load fetches it
                    // again.
                    String userId = fileBean.getContact().getUserId();
                    openContactCard(userId);
                    AppUtils.clearImageCache(UrlBuilder.getAvatarUrl(fileBean.getContact().getUserId()));
                } else if ("contacts".equals(subType)) {
                    String msgId = item.getId();
                    Intent intent = new Intent(mContext, MultipleContactsActivity.class);
                    intent.putExtra("msgId", msgId);
                    String msg = item.getMessage().getMsg();
                    // Messages containing the expert keyword get a special title on the multiple
                    // contacts screen; others use that screen's default.
                    if (msg.contains(mContext.getString(R.string.ai_key_word_expert))) {
                        intent.putExtra("MULTI_CONTACT_TITLE", mContext.getString(R.string.ai_contacts_expert_title));
                    }
                    mContext.startActivity(intent);
                } else if ("microapp".equals(subType)) {
                    // The micro-app preview URL doubles as a route key: a few fixed keywords open
                    // built-in screens and anything else opens as a micro-app after a permission
                    // check. An empty value shows a tip instead.
                    String h5Url = item.getMessage().getFmfb().getPreviewUrl();
                    if (!TextUtils.isEmpty(h5Url)) {
                        final String appId = fileBean.getId();
                        if (h5Url.equals("shequ")) { // 问答社区
                            Intent intent = new Intent(mContext, CommunityActivity.class);
                            intent.putExtra("H5_TITLE", "问答社区");
                            intent.putExtra("H5_COOKIEIM_FLAG", true);
                            mContext.startActivity(intent);

                        } else if (h5Url.equals("pan")) { // 云盘
                            Intent intent = new Intent();
                            intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                            intent.putExtra(PanHelper.CURRENT_PATH_NAME, ResourceStringUtils.getString(R.string.my_online_disk));
                            intent.setClass(mContext, OnlineDiskActivity.class);
                            mContext.startActivity(intent);

                        } else if (h5Url.equals("creategroup")) { // 创建群
                            ContactUtils.createGroup(mContext, null, null);
                        } else if (TextUtils.equals(h5Url, "organization")) {
                            // The organization keyword opens a fixed page through
                            // ContactUtils.openH5App, with cache clearing and the company cookie
                            // flag.
                            Intent intent = new Intent();
                            intent.putExtra("H5_URL", "http://library.example/mobilepage/index");
                            intent.putExtra("snap_webview_clear_cache", true);
                            intent.putExtra("H5_COOKIECO_FLAG", true);
                            ContactUtils.openH5App(mContext, intent);
                        } else if (TextUtils.equals(h5Url, "bizConfVideo/reserve")) {
                            // 预定会议
                            Intent intent = new Intent(mContext, ReserveConferenceActivity.class);
                            mContext.startActivity(intent);
                        } else if (TextUtils.equals(h5Url, "bizConfVideo/list")) {
                            // 会议管理
                            Intent intent = new Intent(mContext, ConferenceListActivity.class);
                            mContext.startActivity(intent);

                        } else if (TextUtils.equals(h5Url, "bizConfVideo/join")) {
                            // 加入会议
                            Intent intent = new Intent(mContext, JoinConferenceActivity.class);
                            mContext.startActivity(intent);
                        } else {

                            // Only this fallback runs the app permission check; the built-in
                            // keyword routes above open directly.
                            openMicroApp(appId, h5Url);
                        }
                        AppUtils.clearImageCache(UrlBuilder.getAvatarUrl(fileBean.getId()));
                    } else {
                        ToastUtils.showToastOnUiThread(mContext, mContext.getString(R.string.ai_app_tips));
                    }
                } else if ("Microinfo".equals(subType)
                        || "OhwyaaArticle".equals(subType)) {
                    // The article URL is opened with "&urlToken=" appended, so the preview URL is
                    // expected to already contain a query string.
                    H5AppActivity.gotoActivity(mContext, fileBean.getPreviewUrl() + "&" + "urlToken=", fileBean.getName(), true);
                } else if ("Microinfos".equals(subType)
                        || "OhwyaaArticles".equals(subType)) {
                    // The list screens get the result kind and the message id, which they use to
                    // look up the full results.
                    MultiResultActivity.gotoActivity(mContext, "Microinfos", item.getId());
                } else if ("group".equals(subType)) {
                    // The first argument is true only when the attachment's from value is "1"; the
                    // group avatar URL is built from the group id.
                    MessageUtils.openChatActivity(mContext,
                            TextUtils.equals(fileBean.getFrom(), "1"), fileBean.getId(),
                            "group", fileBean.getName(),
                            fileBean.getCreatorName(), UrlBuilder.getGroupAvatarUrl(fileBean.getId()));
                } else if ("groups".equals(subType)) {
                    MultiResultActivity.gotoActivity(mContext, "groups", item.getId());
                } else if ("multiple".equals(subType)) {
                    // The complex results screen needs the title from langJson; on a parse failure
                    // nothing opens.
                    try {
                        String langJson = item.getMessage().getLangJson();
                        JSONObject json = new JSONObject(langJson);
                        String title = json.getString("userName");
                        AIComplexActivity.gotoActivity(mContext, item.getId(), title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Opens team meeting or discussion details depending on the conversation type, reading the
     * message from the plain tag set on team_layout.
     */
    private View.OnClickListener teamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) v.getTag();
            if (bean != null) {
                Intent intent = new Intent();
                // In teamGroup chats both kinds open TeamDiscussDetailActivity, where TEAM_TYPE is
                // false for meetings and true for discussions; other message types open it without
                // TEAM_TYPE.
                if (TextUtils.equals(targetType, "teamGroup")) {
                    intent.setClass(mContext, TeamDiscussDetailActivity.class);
                    if (TextUtils.equals(bean.getMessage().getType(), "meeting")) {
                        intent.setComponent(new ComponentName(mContext.getPackageName(),
                                TeamDiscussDetailActivity.class.getName()));
                        intent.putExtra("TEAM_TYPE", false);
                    } else if (TextUtils.equals(bean.getMessage().getType(), "discussion")) {
                        intent.setComponent(new ComponentName(mContext.getPackageName(),
                                TeamDiscussDetailActivity.class.getName()));
                        intent.putExtra("TEAM_TYPE", true);
                    }
                    intent.putExtra("TEAM_DISCUSS_ID", bean.getMessage().getId());
                    intent.putExtra("TEAM_TEAM_ID", bean.getRecipient());
                    mContext.startActivity(intent);
                } else if (TextUtils.equals(targetType, "groupMeeting")) {
                    // In meeting and training groups, a meeting opens conference details keyed by
                    // the recipient id, and a discussion opens the discussion detail screen.
                    if (TextUtils.equals(bean.getMessage().getType(), "meeting")) {
                        ConferenceDetailInfoActivtiy.launch(mContext,
                                bean.getRecipient());
                    } else if (TextUtils.equals(bean.getMessage().getType(), "discussion")) {
                        intent.setClass(mContext, TeamDiscussDetailActivity.class);
                        intent.setComponent(new ComponentName(mContext.getPackageName(),
                                TeamDiscussDetailActivity.class.getName()));
                        intent.putExtra("TEAM_TYPE", true);
                        intent.putExtra("TEAM_DISCUSS_ID", bean.getMessage().getId());
                        intent.putExtra("TEAM_TEAM_ID", bean.getRecipient());
                        mContext.startActivity(intent);
                    }
                } else if (TextUtils.equals(targetType, "groupTraining")) {
                    if (TextUtils.equals(bean.getMessage().getType(), "meeting")) {
                        ConferenceDetailInfoActivtiy.launch(mContext,
                                bean.getRecipient());
                    } else if (TextUtils.equals(bean.getMessage().getType(), "discussion")) {
                        intent.setClass(mContext, TeamDiscussDetailActivity.class);
                        intent.setComponent(new ComponentName(mContext.getPackageName(),
                                TeamDiscussDetailActivity.class.getName()));
                        intent.putExtra("TEAM_TYPE", true);
                        intent.putExtra("TEAM_DISCUSS_ID", bean.getMessage().getId());
                        intent.putExtra("TEAM_TEAM_ID", bean.getRecipient());
                        mContext.startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Opens a message's msgJson redirect link in the web view, preferring redirectUri and falling
     * back to redirectWebUri; any exception, such as missing msgJson, is logged.
     */
    private View.OnClickListener h5RedirectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ReceivedMessageBodyBean item = (ReceivedMessageBodyBean) v.getTag();
                if (item != null) {
                    Intent intent = new Intent(mContext, H5AppActivity.class);
                    String url = item.getMessage().getMsgJson().redirectUri;
                    intent.putExtra("H5_URL", TextUtils.isEmpty(url) ? item.getMessage().getMsgJson().redirectWebUri : url);
                    intent.putExtra("H5_TITLE", "");
                    intent.putExtra("H5_COOKIECO_FLAG", true);
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Marks a task message read locally, in the database and on the server, refreshes the list and
     * then opens the task detail by message id. Failures are logged rather than thrown.
     */
    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ReceivedMessageBodyBean item = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
                item.setReadState(1);
                String id = MessageUtils.getChatTargetId(item);
                SnapDBManager.getInstance(SnapApplication.context).updateMessage(id, item.getId());

                // 标记消息已读接口
                markChatRecordRead(item.getId(), item.getRecipient());
                notifyDataSetChanged();
                QrCardUtils.openTaskDetail(mContext, item.getMessage().getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens one public-account article; the tag holds the OfficialAccountsMsgVO set during
     * binding, which is passed as a Serializable extra.
     */
    private View.OnClickListener officialArticleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OfficialAccountsMsgVO articleBean = (OfficialAccountsMsgVO) v.getTag();
            if (articleBean != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("OFFCIAL_ACCOUNT_ARTICLE", articleBean);
                intent.putExtras(bundle);
                intent.putExtra("H5_TITLE_FIX_FLAG", true);
                intent.setClass(mContext, ArticleDetailActivity.class);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Opens a shared folder with its share id, folder id, name and owner taken from the message's
     * attachment.
     */
    private View.OnClickListener folderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean itemBody = (ReceivedMessageBodyBean) v.getTag();
            if (itemBody != null) {
                try {
                    Intent intent = new Intent(mContext, ShareFolderActivity.class);
                    intent.putExtra("shareId", itemBody.getMessage().getFmfb().getshareId());
                    intent.putExtra("dirId", itemBody.getMessage().getFmfb().getId());
                    intent.putExtra("dirName", itemBody.getMessage().getFmfb().getName());
                    intent.putExtra("owner", itemBody.getMessage().getFmfb().getOwner());
                    intent.putExtra("ownerName", itemBody.getMessage().getFmfb().getOwnerName());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reopens the location on a map screen; the same two-part rule as binding applies, and the
     * address and name are added only when the info JSON parses.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean item = (ReceivedMessageBodyBean) v.getTag();
            if (item != null) {
                String[] locations = StringUtils2.split(item.getMessage().getFmfb().getLocation(), ",");
                if (locations.length == 2) {
                    try {
                        Intent intent = new Intent(mContext, LocationShowActivity.class);
                        intent.putExtra("latitude", StringUtils2.toDouble(locations[0], 0D));
                        intent.putExtra("longitude", StringUtils2.toDouble(locations[1], 0D));

                        AddressInfoVO addressInfoVO = JsonUtils.fromJson(item.getMessage().getFmfb().getInfo(), AddressInfoVO.class);
                        if (addressInfoVO != null) {
                            intent.putExtra("address", addressInfoVO.getAddress());
                            intent.putExtra("name", addressInfoVO.getName());
                        }
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Starts video playback by attachment id and name; download and caching are left to
     * VideoPlayerActivity.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) v.getTag();
            if (bean != null) {
                String videoId = bean.getMessage().getFmfb().getId();
                String videoName = bean.getMessage().getFmfb().getName();
                Intent intent = new Intent();
                intent.setClass(mContext, VideoPlayerActivity.class);
                intent.putExtra("video_id", videoId);
                intent.putExtra("video_name", videoName);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Routes a tapped link by type: URLs open in the web view, phone numbers open the dial dialog,
     * and commands are broadcast as CommandClick events; any other type does nothing.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageLinkBean bean = (ReceivedMessageLinkBean) v.getTag();
            if (bean != null) {
                if (TextUtils.equals(bean.getType(), "link_url")) {
                    // url直接跳转
                    Intent intent = new Intent(mContext, H5AppActivity.class);
                    intent.putExtra("H5_URL", bean.getText());
                    intent.putExtra("H5_TITLE", "");
                    intent.putExtra("IS_FROM_IM", true);
                    mContext.startActivity(intent);
                } else if (TextUtils.equals(bean.getType(), "link_phone")) {
                    // 电话弹出拨打电话对话框
                    ContactUtils.dialPhone(mContext, bean.getText());
                } else if (TextUtils.equals(bean.getType(), "link_command")) {
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.CommandClick);
                    event.putData("message", bean);
                    UIEventManager.getInstance()
                            .broadcast(event);
                }
            }
        }
    };

    /**
     * Broadcasts a bubble long-press for the host to show message actions, and flags the message
     * so LinkSpan ignores the tap that follows.
     */
    private View.OnLongClickListener bubbleLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            if (bean != null) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.UIChatMessageBubbleLongClick);
                event.putData("message", bean);
                UIEventManager.getInstance()
                        .broadcast(event);
                bean.setLongClick(true);
            }
            // Returning true consumes the long press, so no ordinary click listener fires for the
            // same gesture.
            return true;
        }
    };

    /**
     * Broadcasts an avatar long-press with the message; the host decides the action.
     */
    private View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            if (bean != null) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.UIChatAvatarLongClick);
                event.putData("message", bean);
                UIEventManager.getInstance()
                        .broadcast(event);
            }
            return true;
        }
    };

    /**
     * Broadcasts the resend request for a failed message; resending itself happens in whatever
     * listens to the event.
     */
    private View.OnClickListener failIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            if (bean != null) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.UIChatMessageFailIconClick);
                event.putData("message", bean);
                UIEventManager.getInstance()
                        .broadcast(event);
            }

        }
    };

    /**
     * Handles both official account cards from the tagged file bean: an account card opens the
     * account by id, and an article card opens the article parsed from the content JSON.
     */
    private View.OnClickListener officialCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageFileBean bean = (ReceivedMessageFileBean) v.getTag();
            if (bean != null) {
                if (TextUtils.equals(bean.getFrom(), "public_account")) {
                    Intent intent = new Intent(mContext, OfficialAccountDetailActivity.class);
                    intent.putExtra("id", bean.getId());
                    mContext.startActivity(intent);
                } else if (TextUtils.equals(bean.getFrom(), "public_account_article")) {
                    OfficialAccountsMsgVO articleBean = JsonUtils.fromJson(bean.getContent(),
                            OfficialAccountsMsgVO.class);
                    if (articleBean != null) {
                        Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                        intent.putExtra("OFFCIAL_ACCOUNT_ARTICLE", articleBean);
                        intent.putExtra("H5_TITLE_FIX_FLAG", true);
                        mContext.startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Opens the contact page for the person on a shared contact card; cards without contact data
     * do nothing.
     */
    private View.OnClickListener contactCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) v.getTag();
            if (bean != null) {
                ReceivedMessageFileBean fileBean = bean.getMessage().getFmfb();

                CardVO cardVO = fileBean.getContact();
                if (cardVO != null) {
                    ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
                    target.setUserId(cardVO.getUserId());
                    ContactUtils.markFriendsRead(mContext, target);
                }
            }
        }
    };

    /**
     * Opens the join-group screen with the group's id, type as string and name.
     */
    private View.OnClickListener groupCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GroupCardVO cardVO = (GroupCardVO) v.getTag();
            if (cardVO != null) {
                Intent intent = new Intent(mContext, ApplyGroupActivity.class);
                intent.putExtra("groupId", cardVO.groupId);
                intent.putExtra("GROUP_TYPE", String.valueOf(cardVO.groupType));
                intent.putExtra("groupName", cardVO.groupName);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Opens the tagged URL of a link-preview row in the web view; an empty tag does nothing.
     */
    private View.OnClickListener h5ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String link = (String) v.getTag();
            if (!TextUtils.isEmpty(link)) {
                // url直接跳转
                Intent intent = new Intent(mContext, H5AppActivity.class);
                intent.putExtra("H5_URL", link);
                intent.putExtra("H5_TITLE", "");
                intent.putExtra("IS_FROM_IM", true);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Checks on the server whether the current user may use the app, then navigates or shows a
     * permission toast; a failed request shows the network error toast.
     */
    private void openMicroApp(final String appId, final String h5Url) {
        // 校验权限后打开微应用
        AiSearchHelper.checkAppEnabled(appId, new AiSearchHelper.ResultCallback() {
            @Override
            public void onResult(boolean hasPermission) {
                if (hasPermission) {
                    AiSearchHelper.navigate(mContext, h5Url);
                } else {
                    ToastUtils.showToastResId(SnapApplication.context, R.string.ai_micro_app_permission_denied);
                }
            }

            @Override
            public void onRequestFailed() {
                showNetworkError();
            }
        });
    }

    /**
     * Asks whether the contact is visible to the current user before opening the profile; a denial
     * or a failed request shows a toast instead.
     */
    private void openContactCard(final String userId) {
        AiSearchHelper.checkVisibleState(userId, new AiSearchHelper.ResultCallback() {
            @Override
            public void onResult(boolean hasPermission) {
                if (hasPermission) {
                    // 跳转到用户界面
                    ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
                    target.setUserId(userId);
                    ContactUtils.markFriendsRead(mContext, target);
                } else {
                    ToastUtils.showToastResId(SnapApplication.context, R.string.ai_contact_permission_denied);
                }
            }

            @Override
            public void onRequestFailed() {
                showNetworkError();
            }
        });
    }

    /**
     * Uses the application context, so the toast can be shown from asynchronous callbacks.
     */
    private void showNetworkError() {
        ToastUtils.showToastResId(SnapApplication.context,R.string.network_error);
    }

    /**
     * 背景drawable处理
     */
    private final class BubbleBitmapProcessor implements BitmapDisplayer {
        /**
         * 1 selects the left (received) bubble and 2 the right (sent) one, as set by the two image
         * option sets.
         */
        int flag = -1;

        BubbleBitmapProcessor(int flag) {
            this.flag = flag;
        }

        /**
         * Draws the nine-patch bubble stretched to the bitmap's size, then draws the photo with
         * SRC_IN so it only appears where the bubble is opaque, which clips the image to the
         * bubble outline.
         */
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware,
                            LoadedFrom loadedFrom) {
            // If memory runs out while building the composite, the error is caught and nothing is
            // set on the view.
            try {
                Bitmap backgroundBitmap = null;
                if (this.flag == 1) {
                    backgroundBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_left_qp);
                } else if (this.flag == 2) {
                    backgroundBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_right_qp);
                }

                // The composite uses ARGB_8888 so that the bubble's transparent corners stay
                // transparent, unlike the RGB_565 used for decoding.
                Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(finalBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                NinePatch ninePatch = new NinePatch(backgroundBitmap, backgroundBitmap.getNinePatchChunk(), null);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                ninePatch.draw(canvas, rect, null);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                imageAware.setImageBitmap(finalBitmap);
                paint.setXfermode(null);
            } catch (OutOfMemoryError error) {

            }
        }
    }

    /**
     * Resizes a loaded bitmap so that its diagonal equals half the screen width, keeping the
     * aspect ratio. Example on a 1080 px screen: 800 × 600 has ratio 1.333 and sqrt(1.333² + 1) =
     * 1.667, so it becomes 540 × 0.8 = 432 by 540 × 0.6 = 324, whose diagonal is 540.
     */
    private final class ScaleBitmapProcessor implements BitmapProcessor {
        @Override
        public Bitmap process(Bitmap bitmap) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeigth = bitmap.getHeight();

            // Casting the context to Activity means the adapter must be built with an Activity
            // whenever an option set with this processor is used.
            int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            double xyProportion = bitmapWidth * 1.0 / bitmapHeigth;
            double xySqrtProportion = Math.sqrt(xyProportion * xyProportion + 1);
            // 缩放后图片对角线长度为屏幕宽度的一半
            double max = screenWidth / 2;
            // Width scale = (ratio / sqrt(ratio² + 1)) × max / width and height scale = max /
            // sqrt(ratio² + 1) / height; screenWidth / 2 divides integers first, so a 1081 px
            // screen gives 540.
            float scaleVal = (float) (xyProportion / xySqrtProportion * max / bitmapWidth);
            float scaleHeight = (float) (max * (1 / xySqrtProportion) / bitmapHeigth);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleVal, scaleHeight);

            // Returns a new filtered bitmap; the input bitmap is left to the loader.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeigth, matrix, true);
            return bitmap;
        }
    }

    /**
     * Returns the live list, not a copy; callers that change it must call notifyDataSetChanged
     * themselves.
     */
    public List<ReceivedMessageBodyBean> getMessages() {
        return messages;
    }

    /**
     * Stores the reference as given, which is why the caller and the adapter see the same changes.
     */
    private void setMessages(List<ReceivedMessageBodyBean> messages) {
        this.messages = messages;
    }

  /**
   * The sent-side view types that getItemViewType returns; getView uses this to hide sender names
   * and to pick the own avatar, so a new sent view type belongs here too.
   */
  private boolean isSentViewType(int viewType) {
     return 1 == viewType
              || 2 == viewType
            || 6 == viewType
            || 9 == viewType
            || 11 == viewType
            || 13 == viewType
            || 15 == viewType
               || 17 == viewType
            || 4 == viewType
            || 19 == viewType
            || 21 == viewType
            || 23 == viewType
            || 29 == viewType
            || 34 == viewType;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first; example: folder
     * /v/abc with name x.amr gives /v/abc/x.amr and passes, while ../x.amr resolves to /v/x.amr
     * and fails. Any IOException counts as outside.
     */
    private boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // The appended separator stops a sibling such as /v/abcd from matching the prefix
            // /v/abc.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A file counts as downloaded when voice dir / targetId / id.ext exists; a missing folder
     * returns false without checking the file.
     */
    private boolean isVoiceDownloaded(String targetId, ReceivedMessageFileBean fileBean) {
        String voicePathStr = path + targetId + "/";
        File voicePath = new File(voicePathStr);
        if (!voicePath.exists()) {
            return false;
        }

        String voiceFileName = voicePathStr + fileBean.getId() + "." + fileBean.getExt();
        File voiceFile = new File(voiceFileName);
        return voiceFile.exists();
    }

    /**
     * Clears the shared list in place, so the caller's list is emptied too, then drops the list
     * and most cached objects; the adapter is not meant to be used afterwards.
     */
    public void release() {
        if (messages != null) {
            messages.clear();
            messages = null;
        }

        microAppOptions = null;
        imageRightOptions = null;
        imageLeftOptions = null;
        videoRightOptions = null;
        videoLeftOptions = null;
        officialBigOptions = null;
        officialSmallOptions = null;
        webUrlOptions = null;
        locationOptions = null;
        mInflater = null;
        windowManager = null;
        path = null;
    }
}
