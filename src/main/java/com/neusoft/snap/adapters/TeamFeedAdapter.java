/*
 * Lists team feed posts with the poster's avatar, name, position, company and department, plus the
 * post body. The body is parsed from a JSON string into text with emoji and a row of images. Each
 * bind first clears the content and images, then fills them only when parsing succeeds, so a
 * recycled row never shows an older post's body. If setTeamId is called with a non-empty id, that
 * id replaces each feed's own team id when a click opens the discussion detail.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.EmojiTextUtils;
import com.neusoft.snap.views.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队主页的动态列表：发布人头像、姓名、职位、单位/部门，正文和图片；点击进入讨论详情
 */
public class TeamFeedAdapter extends BaseAdapter {

    /** 团队讨论详情页 */
    private static final String DETAIL_ACTIVITY = "com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity";

    private final Context context;
    private final List<TeamMainFeed> feeds = new ArrayList<TeamMainFeed>();
    /**
     * Optional. When it is null or empty, the click falls back to the feed's own teamId.
     */
    private String teamId;
    private final DisplayImageOptions personOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_person_small)
            .showImageForEmptyUri(R.drawable.icon_default_person_small)
            .showImageOnFail(R.drawable.icon_default_person_small)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public TeamFeedAdapter(Context context) {
        this.context = context;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setData(List<TeamMainFeed> data) {
        feeds.clear();
        if (data != null) {
            feeds.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_team_main_layout, null);
        }
        final TeamMainFeed feed = feeds.get(position);
        CircleImageView headImage = ViewFinder.find(convertView, R.id.item_team_main_head_img);
        TextView nameView = ViewFinder.find(convertView, R.id.item_team_main_one);
        TextView positionView = ViewFinder.find(convertView, R.id.item_team_main_two);
        TextView companyView = ViewFinder.find(convertView, R.id.item_team_main_three);
        TextView contentView = ViewFinder.find(convertView, R.id.item_team_main_content);
        SnapWrapLayout imgsLayout = ViewFinder.find(convertView, R.id.item_team_main_imgs_layout);

        ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileSmallAvatarUrl(feed.sourceUserId),
                headImage, personOptions);
        nameView.setText(feed.sourceUserName);
        positionView.setText(feed.sourceUserPosition);
        // When both are set the text is "company/dept"; for example, "A" and "B" show "A/B".
        // Otherwise the department is shown, or the company when the department is empty.
        if (!TextUtils.isEmpty(feed.sourceUserCompany) && !TextUtils.isEmpty(feed.sourceUserDept)) {
            companyView.setText(feed.sourceUserCompany + "/" + feed.sourceUserDept);
        } else {
            companyView.setText(TextUtils.isEmpty(feed.sourceUserDept) ? feed.sourceUserCompany : feed.sourceUserDept);
        }

        // Reset before parsing because the view may be recycled, and an empty or failed body must
        // leave no leftover text or images.
        contentView.setText("");
        imgsLayout.removeAllViews();
        imgsLayout.setVisibility(View.GONE);
        TeamDiscussContentResponse body = parseBody(feed.bodyParameter);
        if (body != null && body.content != null) {
            contentView.setText(EmojiTextUtils.getSpannableText(context, body.content.text));
            if (!TextUtils.isEmpty(body.content.imgList)) {
                // Image ids are separated by commas and empty pieces are skipped. For example,
                // "a,,b" adds two images, while "," adds none because split drops trailing empty
                // strings.
                for (String imageId : body.content.imgList.split(",")) {
                    if (TextUtils.isEmpty(imageId)) {
                        continue;
                    }
                    ImageView image = new ImageView(context);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgsLayout.addView(image);
                    ImageLoader.getInstance().displayImage(UrlBuilder.getMobileImageUrl(imageId), image);
                }
                // The image row is shown only if at least one image was added.
                imgsLayout.setVisibility(imgsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(context, DETAIL_ACTIVITY);
                intent.putExtra("TEAM_TYPE", true);
                intent.putExtra("TEAM_DISCUSS_ID", feed.discussId);
                intent.putExtra("TEAM_TEAM_ID", TextUtils.isEmpty(teamId) ? feed.teamId : teamId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Returns null instead of throwing for an empty string or malformed JSON, so getView then
     * shows the row without a body.
     */
    private static TeamDiscussContentResponse parseBody(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A new Gson instance is created on each call, which means once per bound row.
            return new Gson().fromJson(json, TeamDiscussContentResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
