/*
 * Renders a list of CollectionResponse records as rows of nine view types, choosing each row's
 * layout from the record's type field and the JSON in its message. setItems swaps in the list and
 * refreshes. getView asks getItemViewType for the type, builds or reuses a holder for that layout,
 * then parses the message again to fill it. bindBase draws the shared header, remark and date, and
 * bindTeamMain draws team posts. While binding, parsed parts are stored back on the record
 * (collectType, textMsg, msgFileBean, articleVO), and non-team rows tag their root with that
 * record so onClick can hand it to CollectionDetailActivity.
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.snap.activities.account.CollectionDetailActivity;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.EmojiTextUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter itself is the click listener that initBaseHolder and initTeamMainHolder register on
 * each row root; no per-row listener objects are created.
 */
public class CollectionAdapter extends BaseAdapter implements View.OnClickListener {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater mInflater;
    private Activity mActivity;

    // id of the last bound "microinfo" item
    private String microInfoId;

    /**
     * the display options for person avatars.
     */
    private DisplayImageOptions personOptions;
    /**
     * the display options for web url icons.
     */
    private DisplayImageOptions webOptions;

    /**
     * Held by reference as passed to setItems, not copied; getCount treats null as an empty list,
     * but getItem, getItemViewType and getView assume a non-null list has been set.
     */
    private List<CollectionResponse> responses;

    /**
     * Both option sets decode with power-of-two sampling into RGB_565 and cache in memory and on
     * disk; they differ only in the placeholder drawn for an empty URL or a failed load.
     */
    public CollectionAdapter(Activity context) {
        mActivity = context;
        mInflater = LayoutInflater.from(mActivity);
        personOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        webOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.item_collection_web_url).showImageOnFail(R.drawable.item_collection_web_url).cacheInMemory(true).cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Callers that change the passed list in place must call this or notifyDataSetChanged again
     * for the rows to redraw.
     */
    public void setItems(List<CollectionResponse> responses) {
        this.responses = responses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return responses == null ? 0 : responses.size();
    }

    @Override
    public Object getItem(int position) {
        return responses.get(position);
    }

    /**
     * The position doubles as the id, so ids follow list order and not record identity.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must exceed every value getItemViewType returns; types run from 0 to 8, so nine slots give
     * ListView a separate recycle pool per layout.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Text (type 0) is the fallback for anything not matched below, including a message that
        // is not valid JSON.
        int type = 0;
        String collectionType = responses.get(position).type;
        // microinfo records become type 8 without their message being parsed.
        if (collectionType != null && collectionType.equals("microinfo")) {
            type = 8;
        } else {
            String message = responses.get(position).message;
            try {
                JSONObject jsonObject = new JSONObject(message);
                // A message with msgJson becomes a link row (6) only when its top-level type is
                // "url"; any other or missing type leaves it at 0.
                if (jsonObject.has("msgJson")) {
                    if (jsonObject.has("type")) {
                        String fileType = jsonObject.getString("type");
                        if (TextUtils.equals(fileType, "url")) {
                            type = 6;
                        }
                    }
                } else if (jsonObject.has("file")) {
                    ReceivedMessageFileBean bean = JsonUtils.fromJson(jsonObject.get("file").toString(),
                            ReceivedMessageFileBean.class);
                    // The file's from value picks the row: "image" gives 1, "file" gives 4 (drawn
                    // as a voice clip in getView), "CloudFile" gives 3, and anything else stays 0.
                    if (bean != null) {
                        String from = bean.getFrom();
                        if (TextUtils.equals(from, "image")) {
                            type = 1;
                        } else if (TextUtils.equals(from, "file")) {
                            type = 4;
                        } else if (TextUtils.equals(from, "CloudFile")) {
                            type = 3;
                        }
                    } else { // 公众号消息
                        // When the file object maps to no ReceivedMessageFileBean, its content is
                        // read as an OfficialAccountsMsgVO, giving 7, and a null result gives a
                        // team post, 5; a missing content key throws and leaves 0.
                        JSONObject jsonObject2 = new JSONObject(jsonObject.get("file").toString());
                        OfficialAccountsMsgVO vo = JsonUtils.fromJson(jsonObject2.get("content").toString(), OfficialAccountsMsgVO.class);
                        if(vo != null) {
                            type = 7;
                        }else{
                            type = 5;
                        }

                    }
                }
            } catch (JSONException e) {
                // The error is logged and swallowed, so a bad record is shown as a text row
                // instead of breaking the list.
                e.printStackTrace();
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is recomputed from the record on every call and decides which holder cast below
        // is valid.
        int type = getItemViewType(position);
        View view = null;

        TextHolder textHolder = null;
        ImageHolder imageHolder = null;
        FileHolder fileHolder = null;
        WebUrlHolder webUrlHolder = null;
        TeamMainHolder teamMainHolder = null;
        MobileWebUrlHolder microWebHolder = null;

        // A new row inflates the layout for its type and caches its child views in a holder stored
        // as the tag; types 1 and 2 share the image layout, and 3, 4 and 7 share the file layout.
        if (convertView == null) {
            switch (type) {
                case 0:
                    textHolder = new TextHolder();
                    view = mInflater.inflate(R.layout.item_collection_text, parent, false);
                    initBaseHolder(view, textHolder);
                    textHolder.contentView = (TextView) view.findViewById(R.id.item_collect_text_content);
                    view.setTag(textHolder);
                    break;
                case 1:
                case 2:
                    imageHolder = new ImageHolder();
                    view = mInflater.inflate(R.layout.item_collection_img, parent, false);
                    initBaseHolder(view, imageHolder);
                    imageHolder.imageView = (ImageView) view.findViewById(R.id.item_collect_img_content);
                    view.setTag(imageHolder);
                    break;
                case 3:
                case 4:
                case 7:
                    fileHolder = new FileHolder();
                    view = mInflater.inflate(R.layout.item_collection_file, parent, false);
                    initBaseHolder(view, fileHolder);
                    fileHolder.iconView = (ImageView) view.findViewById(R.id.item_collect_file_icon);
                    fileHolder.topView = (TextView) view.findViewById(R.id.item_collect_file_top);
                    fileHolder.bottomView = (TextView) view.findViewById(R.id.item_collect_file_bottom);
                    view.setTag(fileHolder);
                    break;
                case 5:
                    teamMainHolder = new TeamMainHolder();
                    view = mInflater.inflate(R.layout.item_team_main_layout, parent, false);
                    initTeamMainHolder(teamMainHolder, view);
                    view.setTag(teamMainHolder);
                    break;
                case 6:
                    webUrlHolder = new WebUrlHolder();
                    view = mInflater.inflate(R.layout.item_collection_web_url, parent, false);
                    initBaseHolder(view, webUrlHolder);
                    webUrlHolder.titleView = (TextView) view.findViewById(R.id.item_collect_web_url_title);
                    webUrlHolder.urlView = (TextView) view.findViewById(R.id.item_collect_web_url_url);
                    webUrlHolder.contentView = (TextView) view.findViewById(R.id.item_collect_web_url_content);
                    webUrlHolder.urlIcon = (ImageView) view.findViewById(R.id.item_collect_web_url_icon);
                    view.setTag(webUrlHolder);
                    break;
                case 8:
                    microWebHolder = new MobileWebUrlHolder();
                    view = mInflater.inflate(R.layout.item_collection_m_web_url, parent, false);
                    initBaseHolder(view, microWebHolder);
                    microWebHolder.titleView = (TextView) view.findViewById(R.id.item_collect_web_url_title);
                    microWebHolder.rootLayout = (LinearLayout) view.findViewById(R.id.item_collect_root);
                    microWebHolder.headRl = (RelativeLayout) view.findViewById(R.id.item_collect_head_rl);
                    microWebHolder.urlView = (TextView) view.findViewById(R.id.item_collect_web_url_url);
                    microWebHolder.contentView = (TextView) view.findViewById(R.id.item_collect_web_url_content);
                    microWebHolder.urlIcon = (ImageView) view.findViewById(R.id.item_collect_web_url_icon);
                    // The header block is hidden once at inflation and nothing in this adapter
                    // shows it again.
                    microWebHolder.headRl.setVisibility(View.GONE);
                    view.setTag(microWebHolder);
                    break;
                default:
                    break;
            }
        } else {
            // ListView only passes back a view created for the same view type, so the tag can be
            // cast to the holder class that type created.
            view = convertView;
            switch (type) {
                case 0:
                    textHolder = (TextHolder) view.getTag();
                    break;
                case 1:
                case 2:
                    imageHolder = (ImageHolder) view.getTag();
                    break;
                case 3:
                case 4:
                case 7:
                    fileHolder = (FileHolder) view.getTag();
                    break;
                case 5:
                    teamMainHolder = (TeamMainHolder) view.getTag();
                    break;
                case 6:
                    webUrlHolder = (WebUrlHolder) view.getTag();
                    break;
                case 8:
                    microWebHolder = (MobileWebUrlHolder) view.getTag();
                    break;
                default:
                    break;
            }
        }

        // Parsed parts are written onto the record itself; onClick sends that record, so the
        // detail screen receives collectType plus whichever of textMsg, msgFileBean or articleVO
        // the case below set.
        CollectionResponse response = responses.get(position);
        response.collectType = type;
        try {
            // A JSONException anywhere below is logged and the row is returned with only the steps
            // done before the failure applied.
            JSONObject jsonObject = new JSONObject(response.message);
            switch (type) {
                case 0:
                    bindBase(textHolder, response);
                    String msg = jsonObject.getString("msg");
                    textHolder.contentView.setText(msg);
                    response.textMsg = msg;
                    break;
                case 1:
                    // The thumbnail path is loaded rather than the full image, with the person
                    // placeholder as fallback.
                    bindBase(imageHolder, response);
                    ReceivedMessageFileBean fileBean = JsonUtils.fromJson(jsonObject.get("file").toString(),
                            ReceivedMessageFileBean.class);
                    if (fileBean != null) {
                        imageLoader.displayImage(fileBean.getThumbnailPath(), imageHolder.imageView, personOptions);
                        response.msgFileBean = fileBean;
                    }
                    break;
                case 2:
                    bindBase(imageHolder, response);
                    break;
                case 6:
                    bindBase(webUrlHolder, response);
                    // For link rows msg holds the URL text, while title, description and icon URL
                    // come from the msgJson bean.
                    String url = jsonObject.getString("msg");
                    ReceivedMessageMsgJsonBean msgJsonBean = JsonUtils.fromJson(jsonObject.get("msgJson").toString(),
                            ReceivedMessageMsgJsonBean.class);
                    if (msgJsonBean != null) {
                        webUrlHolder.titleView.setText(msgJsonBean.title);
                        webUrlHolder.urlView.setText(url);
                        webUrlHolder.contentView.setText(msgJsonBean.description);
                        imageLoader.displayImage(msgJsonBean.avatar, webUrlHolder.urlIcon, webOptions);
                    }
                    break;
                case 4:
                    // Rows from "file" are drawn as voice clips: fixed icon and label, and the
                    // length from getSecond followed by a double-quote mark, so 12 shows as 12".
                    bindBase(fileHolder, response);
                    ReceivedMessageFileBean messageFileBean = JsonUtils.fromJson(jsonObject.get("file").toString(),
                            ReceivedMessageFileBean.class);
                    if (messageFileBean != null) {
                        fileHolder.iconView.setImageResource(R.drawable.item_collection_voice);
                        fileHolder.topView.setText("语音");
                        fileHolder.bottomView.setText(messageFileBean.getSecond() + "\"");
                        response.msgFileBean = messageFileBean;
                    }
                    break;
                case 3:
                    bindBase(fileHolder, response);
                    ReceivedMessageFileBean cloudFileBean = JsonUtils.fromJson(jsonObject.get("file").toString(),
                            ReceivedMessageFileBean.class);
                    if (cloudFileBean != null) {
                        fileHolder.iconView.setImageResource(R.drawable.item_collection_file);
                        // The name is wrapped in Chinese title brackets, so report shows as
                        // 《report》, and the size is formatted by AppUtils.formatFileSize.
                        String cloudFileName = "《" + cloudFileBean.getName() + "》";
                        fileHolder.topView.setText(cloudFileName);
                        fileHolder.bottomView.setText(AppUtils.formatFileSize(cloudFileBean.getSize()));
                        response.msgFileBean = cloudFileBean;
                    }
                    break;
                case 5:
                    // bindBase is not used for team posts because TeamMainHolder does not extend
                    // BaseHolder; the record is first converted into the feed shape bindTeamMain
                    // expects.
                    bindTeamMain(teamMainHolder, toTeamMainFeed(response));
                    break;
                case 8:
                    // Cleared first, so a failure reading title or id leaves it empty; the
                    // message's title and id then fill the title and url views.
                    microInfoId = "";
                    bindBase(microWebHolder, response);
                    String microUrl = jsonObject.getString("title");
                    microInfoId = jsonObject.getString("id");
                    microWebHolder.titleView.setText(microUrl);
                    microWebHolder.urlView.setText(microInfoId);
                    // The icon is a fixed drawable; no URL is loaded for these rows.
                    microWebHolder.urlIcon.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.item_collection_web_url));
                    break;
                case 7: // 公众号消息
                    // The file object is parsed a second time here to get its content as an
                    // OfficialAccountsMsgVO.
                    JSONObject jsonObject2 = new JSONObject(jsonObject.get("file").toString());
                    OfficialAccountsMsgVO vo = JsonUtils.fromJson(jsonObject2.get("content").toString(), OfficialAccountsMsgVO.class);
                    if(vo != null){
                        // articleVO must be set before bindBase, which reads it for
                        // public_account_article records to build the avatar URL.
                        response.articleVO = vo;
                        bindBase(fileHolder, response);
                        fileHolder.rootLayout.setTag(response);
                        imageLoader.displayImage(UrlBuilder.getImageObtainUrl(vo.getAvatar()), fileHolder.iconView, webOptions);
                        fileHolder.topView.setText(vo.getTitle());
                        fileHolder.bottomView.setText(vo.getBrief());
                    }

                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Copies the sender fields and group id, stores msgJson as JSON text in bodyParameter and the
     * message's top-level id as discussId; it re-parses the message and throws JSONException,
     * caught in getView, when msgJson or id is missing.
     */
    private TeamMainFeed toTeamMainFeed(CollectionResponse response) throws JSONException {
        TeamMainFeed feed = new TeamMainFeed();
        feed.sourceUserId = response.sender;
        feed.sourceUserName = response.senderName;
        feed.sourceUserPosition = response.senderPosition;
        feed.sourceUserDept = response.senderDept;
        feed.sourceUserCompany = response.senderCompany;
        JSONObject msgJsonObject = new JSONObject(response.message);
        JSONObject bodyParameterObject = (JSONObject) msgJsonObject.get("msgJson");
        if (bodyParameterObject != null) {
            feed.bodyParameter = bodyParameterObject.toString();
        }
        feed.teamId = response.discussionGroupId;
        feed.discussId = msgJsonObject.getString("id");
        return feed;
    }

    /**
     * Fills a team-post row from the feed: avatar from the sender id, name, position, company and
     * department line, emoji-aware body text and one thumbnail per image entry; the divider,
     * praise and comment areas are always hidden here.
     */
    private void bindTeamMain(TeamMainHolder holder, TeamMainFeed feed) {
        holder.rootLayout.setTag(feed);
        // load user head image
        String userHeadImgUrl = UrlBuilder.getUserMobileSmallAvatarUrl(feed.sourceUserId);
        imageLoader.displayImage(userHeadImgUrl, holder.headImage, personOptions);
        holder.oneView.setText(feed.sourceUserName);
        holder.positionView.setText(feed.sourceUserPosition);
        holder.iconView.setVisibility(View.VISIBLE);
        // The third line is set only when both company and department are non-empty, joined as
        // company/department.
        if (!TextUtils.isEmpty(feed.sourceUserCompany) && !TextUtils.isEmpty(feed.sourceUserDept)) {
            String two = feed.sourceUserCompany + "/" + feed.sourceUserDept;
            holder.threeView.setText(two);
        }

        // get item content according to jsonContent
        // bind content
        TeamDiscussContentResponse response = JsonUtils.fromJson(feed.bodyParameter, TeamDiscussContentResponse.class);
        if (response != null) {
            if (response.content != null) {
                TeamDiscussContent bodyIn = response.content;
                SpannableString span = EmojiTextUtils.getSpannableText(mActivity, bodyIn.text);
                holder.contentView.setText(span);
                // imgList is comma-separated, so "a,b,c" yields three CENTER_CROP ImageViews, each
                // loaded from UrlBuilder.getMobileImageUrl of its entry.
                if (!TextUtils.isEmpty(bodyIn.imgList) && bodyIn.imgList.split(",").length > 0) {
                    holder.imgsLayout.setVisibility(View.VISIBLE);
                    // Image views left from a previously bound item are removed, then created for this item.
                    holder.imgsLayout.removeAllViews();
                    if (holder.imgsLayout.getChildCount() == 0) {
                        String[] imysArray = bodyIn.imgList.split(",");
                        for (String s : imysArray) {
                            ImageView im = new ImageView(mActivity);
                            im.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.imgsLayout.addView(im);
                            imageLoader.displayImage(UrlBuilder.getMobileImageUrl(s), im);
                        }
                    }
                } else {
                    holder.imgsLayout.setVisibility(View.GONE);
                }
            }
        }

        holder.lineView.setVisibility(View.GONE);
        holder.praiseLayout.setVisibility(View.GONE);
        holder.commentLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the shared header of every non-team row and tags its root with the record for onClick.
     * public_account_article records take their avatar from articleVO's account avatar and their
     * dept line from introduce; all others use the sender's avatar and department. A null or empty
     * group name shows as blank.
     */
    private void bindBase(BaseHolder holder, CollectionResponse response) {
        holder.rootLayout.setTag(response);
        String avatar = "";
        if (TextUtils.equals(response.type, "public_account_article")) {
            // Requires articleVO to be set first; getView's type 7 branch does that just before
            // calling here.
            avatar = UrlBuilder.getUserAvatarMiddleUrl(response.articleVO.getPubAccountAvatar());
            holder.deptView.setVisibility(View.VISIBLE);
            holder.deptView.setText(response.introduce);
        } else {
            avatar = UrlBuilder.getUserMobileMiddleAvatarUrl(response.sender);
            holder.deptView.setVisibility(View.VISIBLE);
            holder.deptView.setText(response.senderDept);
        }
        String teamName = TextUtils.isEmpty(response.discussionGroupName) ? "" : response.discussionGroupName;

        String userPosition = response.senderPosition;
        String userName = response.senderName;

        imageLoader.displayImage(avatar, holder.headImage, personOptions);
        holder.titleView.setText(userName);
        holder.positionView.setText(userPosition);
        holder.teamText.setText(teamName);

        // 设置icon显示状态
        if (TextUtils.equals("teamGroup", response.type)) {
            holder.teamIcon.setVisibility(View.VISIBLE);
            holder.teamIcon.setBackgroundResource(R.drawable.team_icon_im_list_item);
        } else if (TextUtils.equals("groupMeeting", response.type)) {
            holder.teamIcon.setVisibility(View.VISIBLE);
            holder.teamIcon.setBackgroundResource(R.drawable.meeting_group_icon);
        } else if (TextUtils.equals("groupTraining", response.type)) {
            holder.teamIcon.setVisibility(View.VISIBLE);
            holder.teamIcon.setBackgroundResource(R.drawable.train_icon_im_list_item);
        } else {
            // Any other type, null included, hides the team icon.
            holder.teamIcon.setVisibility(View.GONE);
        }

        // 设置收藏时间
        String dateString = "收藏于：" + DateUtils.formatMillis(response.time, "yyyy年MM月dd日");
        holder.timeView.setText(dateString);
        // 设置备注
        if (response.remarks == null || response.remarks.size() <= 0 || TextUtils.isEmpty(response.remarks.get(0))) {
            // Only the first remark is shown; a null or empty list or a blank first entry hides
            // both the remark and the divider.
            holder.remarkView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        } else {
            String remark = "备注：" + response.remarks.get(0);
            holder.remarkView.setText(remark);
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the shared header views in any base layout and makes this adapter the root's click
     * listener, so every base layout must contain these ids.
     */
    private void initBaseHolder(View view, BaseHolder holder) {
        holder.rootLayout = (LinearLayout) view.findViewById(R.id.item_collect_root);
        holder.rootLayout.setOnClickListener(this);
        holder.headImage = (ImageView) view.findViewById(R.id.item_collect_head);
        holder.titleView = (TextView) view.findViewById(R.id.item_collect_title);
        holder.positionView = (TextView) view.findViewById(R.id.item_collect_position);
        holder.teamText = (TextView) view.findViewById(R.id.item_collect_team_text);
        holder.teamIcon = (ImageView) view.findViewById(R.id.item_collect_team_icon);
        holder.deptView = (TextView) view.findViewById(R.id.item_collect_dept);
        holder.timeView = (TextView) view.findViewById(R.id.item_collect_time);
        holder.lineView = view.findViewById(R.id.item_collect_line);
        holder.remarkView = (TextView) view.findViewById(R.id.item_collect_remark);
    }

    /**
     * Team rows register the same listener, but on a root with a different id, which onClick
     * ignores; their tag is a TeamMainFeed, not a record.
     */
    private void initTeamMainHolder(TeamMainHolder holder, View view) {
        holder.rootLayout = (LinearLayout) view.findViewById(R.id.item_team_main_root);
        holder.rootLayout.setOnClickListener(this);
        holder.headImage = (CircleImageView) view.findViewById(R.id.item_team_main_head_img);
        holder.oneView = (TextView) view.findViewById(R.id.item_team_main_one);
        holder.positionView = (TextView) view.findViewById(R.id.item_team_main_two);
        holder.iconView = (ImageView) view.findViewById(R.id.item_team_main_icon);
        holder.dateView = (TextView) view.findViewById(R.id.item_team_main_date);
        holder.threeView = (TextView) view.findViewById(R.id.item_team_main_three);
        holder.contentView = (TextView) view.findViewById(R.id.item_team_main_content);
        holder.imgsLayout = (SnapWrapLayout) view.findViewById(R.id.item_team_main_imgs_layout);
        holder.praiseLayout = (LinearLayout) view.findViewById(R.id.item_team_main_praise_layout);
        holder.praiseIcon = (ImageView) view.findViewById(R.id.item_team_main_praise_iv);
        holder.praiseNum = (TextView) view.findViewById(R.id.item_team_main_praise_num);
        holder.commentNum = (TextView) view.findViewById(R.id.item_team_main_comment_num);
        holder.commentLayout = (LinearLayout) view.findViewById(R.id.item_team_main_comment_layout);
        holder.lineView = view.findViewById(R.id.item_team_main_line);
    }

    /**
     * Opens the detail screen with the tapped record as the COLLECTION_DETAIL extra; the id check
     * keeps team rows away from the CollectionResponse cast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_collect_root) {
            CollectionResponse response = (CollectionResponse) v.getTag();
            if (response != null) {
                Intent it = new Intent(mActivity, CollectionDetailActivity.class);
                it.putExtra("COLLECTION_DETAIL", response);
                mActivity.startActivity(it);
            }
        }
    }

    /**
     * Views common to every non-team layout, filled by initBaseHolder; each subclass adds the
     * views of one layout.
     */
    static class BaseHolder {
        LinearLayout rootLayout;
        ImageView headImage;
        TextView titleView;
        ImageView teamIcon;
        TextView positionView;
        TextView teamText;
        TextView deptView;
        TextView timeView;
        TextView remarkView;
        View lineView;
    }

    private static class TextHolder extends BaseHolder {
        TextView contentView;
    }

    private static class ImageHolder extends BaseHolder {
        ImageView imageView;
    }

    private static class FileHolder extends BaseHolder {
        ImageView iconView;
        TextView topView;
        TextView bottomView;
    }

    /**
     * Its titleView hides BaseHolder.titleView: bindBase writes the sender name through the base
     * field, while getView writes the page title through this one. MobileWebUrlHolder does the
     * same.
     */
    private static class WebUrlHolder extends BaseHolder {
        TextView titleView;
        TextView urlView;
        TextView contentView;
        ImageView urlIcon;
    }

    private static class MobileWebUrlHolder extends BaseHolder {
        TextView titleView;
        RelativeLayout headRl;
        TextView urlView;
        TextView contentView;
        ImageView urlIcon;
    }

    /**
     * Kept apart from BaseHolder because the team layout uses its own view ids and is bound by
     * bindTeamMain.
     */
    private static class TeamMainHolder {
        LinearLayout rootLayout;
        CircleImageView headImage;
        TextView oneView;
        ImageView iconView;
        TextView positionView;
        TextView dateView;
        TextView threeView;
        TextView contentView;
        SnapWrapLayout imgsLayout;
        LinearLayout praiseLayout;
        ImageView praiseIcon;
        TextView praiseNum;
        TextView commentNum;
        LinearLayout commentLayout;
        View lineView;
    }

}
