/*
 * Lists micro-app hits from a search reply with their logo and name, tinting the keyword as the
 * file list does. Tapping a row routes on the app's redirect value: a fixed set of keywords opens
 * built-in screens, and any other value is opened as an H5 page through ContactUtils.openH5App.
 * When the route does not throw, the tap is then reported as a userApp event with the app's name.
 * setData replaces the list and redraws every row.
 */
package com.neusoft.snap.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountsListActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.conference.conflist.ConferenceListActivity;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.neusoft.snap.conference.start.JoinConferenceActivity;
import com.neusoft.snap.search.SearchResultBean;
import com.neusoft.snap.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MicroAppAdapter extends RecyclerView.Adapter {
    private List<SearchResultBean.AppListBean> mList = new ArrayList<>();
    private Context mContext;
    private String keyword;
    /**
     * Shared by every row: the default micro-app image shows while loading, for an empty logo URL
     * and on failure; logos are cached in memory only and decoded as RGB_565.
     */
    private DisplayImageOptions displayOptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createItemHolder only ever builds MicroAppViewHolder.
        bindItem((MicroAppViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    public MicroAppAdapter(Context context, String keyword) {
        this.mContext = context;
        this.keyword = keyword;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.micro_app_default_image)
                .showImageOnFail(R.drawable.micro_app_default_image)
                .showImageOnLoading(R.drawable.micro_app_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public MicroAppViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return new MicroAppViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_search_microapp, viewGroup, false));
    }

    public void bindItem(MicroAppViewHolder viewHolder, int i) {
        final SearchResultBean.AppListBean appItem = mList.get(i);
        // Final so the click listener can report the name after launching.
        final String appName = appItem.getName();

        try {
            // Example: name "Video Meeting" with keyword "meet" gives start 6, so characters 6 to
            // 10 are tinted. A null name or keyword throws and the catch shows the plain name.
            int start = appName.toLowerCase().indexOf(keyword.toLowerCase());
            if (start > -1) {
                SpannableStringBuilder nameStyle = new SpannableStringBuilder(appName);
                nameStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.common_text_color_blue)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.nameView.setText(nameStyle);
            } else {
                viewHolder.nameView.setText(appName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.nameView.setText(appName);
        }

        // The logo field is used directly as the image URL.
        ImageLoaderUtils.displayImage(appItem.getLogo(), viewHolder.iconView, displayOptions);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // get the redirect URI for this microapp
                    String redirectUri = appItem.getRedirectUri();

                    // The first comparison calls equals on the value, so a null redirect throws
                    // here; the catch below swallows it, nothing opens and no event is reported.
                    if (redirectUri.equals("shequ")) {
                        Intent intent = new Intent(mContext, CommunityActivity.class);
                        mContext.startActivity(intent);
                    } else if (TextUtils.equals(redirectUri, "wenyi")) {
                        OfficialAccountsListActivity.launch(mContext);
                    } else if (redirectUri.equals("pan")) {
                        // 打开个人网盘
                        Intent intent = new Intent();
                        // The disk screen starts at path id "0", titled with the app's own disk
                        // name from resources.
                        intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                        intent.putExtra(PanHelper.CURRENT_PATH_NAME, mContext.getResources().getString(R.string.appname_pan));
                        intent.setClass(mContext, OnlineDiskActivity.class);
                        mContext.startActivity(intent);
                    } else if (redirectUri.equals("audio-conference")) {
                        // 语音会议
                        Intent intent = new Intent();
                        // Voice and video share one activity, told apart only by the type extra,
                        // "voice" here and "video" below.
                        intent.putExtra("type", "voice");
                        intent.setClass(mContext, TeleconfrenceActivity.class);
                        mContext.startActivity(intent);
                    } else if (redirectUri.equals("video-conference")) {
                        // 视频会议
                        Intent intent = new Intent();
                        intent.putExtra("type", "video");
                        intent.setClass(mContext, TeleconfrenceActivity.class);
                        mContext.startActivity(intent);
                    } else if (redirectUri.equals("creategroup")) {
                        // Starts group creation with both optional arguments null.
                        ContactUtils.createGroup(mContext, null, null);
                    } else if (redirectUri.equals("feedback")) {
                        Intent intent = new Intent(mContext, FeedbackActivity.class);
                        mContext.startActivity(intent);
                    } else if (TextUtils.equals(redirectUri, "bizConfVideo/reserve")) {
                        // Each bizConfVideo route opens its conference screen with no extras.
                        mContext.startActivity(new Intent(mContext, ReserveConferenceActivity.class));
                    } else if (TextUtils.equals(redirectUri, "bizConfVideo/list")) {
                        mContext.startActivity(new Intent(mContext, ConferenceListActivity.class));
                    } else if (TextUtils.equals(redirectUri, "bizConfVideo/join")) {
                        mContext.startActivity(new Intent(mContext, JoinConferenceActivity.class));
                    } else {
                        // Any value not matched above is treated as a web address and passed to
                        // the H5 container together with the cookie flag set to true.
                        Intent extras = new Intent();
                        //打开H5Url
                        extras.putExtra("H5_URL", redirectUri);
                        extras.putExtra("H5_COOKIECO_FLAG", true);
                        ContactUtils.openH5App(mContext, extras);
                    }
                    // Reached only after a launch that did not throw, so failed launches are not
                    // counted.
                    ContactUtils.reportEvent("userApp", appName);
                } catch (Exception e) {
                    // Any failure while routing is only logged; the tap does nothing visible.
                    e.printStackTrace();
                }
            }
        });
    }

    public void setData(List<SearchResultBean.AppListBean> mList) {
        // Keeps the caller's list itself rather than a copy.
        this.mList = mList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    public class MicroAppViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;

        public MicroAppViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }
    }
}
