/*
 * Shows one team discussion or meeting, with a header of author avatar, name, company/department,
 * text and images, and the comments below it through TeamDiscussAdapter. loadDetail fetches the
 * detail by team id and discussion id, passes the discussion object to bindDiscussion and the
 * comments to the adapter. sendComment posts a comment and, on success, reloads the whole detail
 * instead of adding the comment locally. The inherited textValue holds the team id and must be set
 * before any request.
 */
package com.neusoft.snap.activities.group.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.TeamDiscussAdapter;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.team.inner.TeamDiscussComment;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.EmojiTextUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团队讨论（或会议）详情：发布人、内容、图片和评论列表，底部可发表评论。
 * 传入TEAM_TEAM_ID、TEAM_DISCUSS_ID；TEAM_TYPE为true是讨论，false是会议。
 */
public class TeamDiscussDetailActivity extends TeamBaseActivity {

    private SnapTitleBar titleBar;
    private ListView listView;
    private EditText commentEdit;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView companyView;
    private TextView contentView;
    private SnapWrapLayout imgsLayout;

    private TeamDiscussAdapter adapter;

    private String discussId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_discuss_detail);

        // textValue is inherited from TeamBaseActivity and is sent as teamId by both loadDetail
        // and sendComment.
        textValue = getIntent().getStringExtra("TEAM_TEAM_ID");
        discussId = getIntent().getStringExtra("TEAM_DISCUSS_ID");
        // Defaults to true, so a missing extra shows the discussion title; the flag changes
        // nothing but the title.
        boolean isDiscussion = getIntent().getBooleanExtra("TEAM_TYPE", true);

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(isDiscussion ? R.string.team_discuss_detail_title : R.string.team_meet_detail_title));
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.team_discuss_detail_listview);
        // Inflated against the list for layout params, then added as a header, so the author block
        // scrolls with the comments.
        View headerView = LayoutInflater.from(this).inflate(R.layout.team_discuss_detail_header, listView, false);
        avatarView = (CircleImageView) headerView.findViewById(R.id.team_discuss_detail_avatar);
        nameView = (TextView) headerView.findViewById(R.id.team_discuss_detail_name);
        companyView = (TextView) headerView.findViewById(R.id.team_discuss_detail_company);
        contentView = (TextView) headerView.findViewById(R.id.team_discuss_detail_content);
        imgsLayout = (SnapWrapLayout) headerView.findViewById(R.id.team_discuss_detail_imgs);
        listView.addHeaderView(headerView);
        adapter = new TeamDiscussAdapter(this);
        listView.setAdapter(adapter);

        commentEdit = (EditText) findViewById(R.id.team_discuss_comment_edit);
        findViewById(R.id.team_discuss_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input of only spaces counts as empty in sendComment's check.
                sendComment(commentEdit.getText().toString().trim());
            }
        });

        loadDetail();
    }

    private void loadDetail() {
        // Without network it shows a toast and returns before any loading indicator appears, so
        // there is nothing to hide.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("teamId", textValue);
        params.put("discussionId", discussId);
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getApiUrl() + "team/discussion/detail", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // Code "0" means success. Any other code shows the server's msg and leaves the
                // header and comments as they were.
                if (!"0".equals(JsonUtils.getString(response, "code"))) {
                    ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, JsonUtils.getString(response, "msg"));
                    return;
                }
                JSONObject discussion = JsonUtils.getJSONObject(response, "discussion");
                // A response without a discussion object leaves the header unchanged; a null parse
                // result is handled at the start of bindDiscussion.
                if (discussion != null) {
                    bindDiscussion(JsonUtils.fromJson(discussion.toString(), TeamMainFeed.class));
                }
                JSONArray comments = JsonUtils.getJSONArray(response, "comments");
                // A missing comments array becomes an empty list, so the adapter is cleared rather
                // than keeping the comments from before.
                List<TeamDiscussComment> list = comments == null ? new ArrayList<TeamDiscussComment>()
                        : JsonUtils.fromJsonArray(comments.toString(), TeamDiscussComment.class);
                adapter.setComments(list);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, getString(R.string.request_error));
            }
        });
    }

    private void bindDiscussion(TeamMainFeed feed) {
        if (feed == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileSmallAvatarUrl(feed.sourceUserId), avatarView);
        nameView.setText(feed.sourceUserName);
        // With both company and department the text is "company/dept". With only a department it
        // shows the department. Otherwise it shows the company value, which may itself be empty.
        if (!TextUtils.isEmpty(feed.sourceUserCompany) && !TextUtils.isEmpty(feed.sourceUserDept)) {
            companyView.setText(feed.sourceUserCompany + "/" + feed.sourceUserDept);
        } else {
            companyView.setText(TextUtils.isEmpty(feed.sourceUserDept) ? feed.sourceUserCompany : feed.sourceUserDept);
        }

        // Cleared first because loadDetail runs again after each comment is sent, and the images
        // would otherwise be added twice.
        imgsLayout.removeAllViews();
        TeamDiscussContentResponse body = null;
        // bodyParameter is a JSON string nested inside the feed. A syntax error is logged and
        // handled as if there were no body.
        if (!TextUtils.isEmpty(feed.bodyParameter)) {
            try {
                body = new Gson().fromJson(feed.bodyParameter, TeamDiscussContentResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Without a parsed body or content the text is blanked and no images are added; the image
        // layout is already empty.
        if (body == null || body.content == null) {
            contentView.setText("");
            return;
        }
        contentView.setText(EmojiTextUtils.getSpannableText(this, body.content.text));
        if (!TextUtils.isEmpty(body.content.imgList)) {
            // imgList holds image ids separated by commas. Empty pieces, such as the middle one in
            // "a,,b", are skipped.
            for (String imageId : body.content.imgList.split(",")) {
                if (TextUtils.isEmpty(imageId)) {
                    continue;
                }
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The view is added to the layout first, and ImageLoader then fills it from the
                // image URL.
                imgsLayout.addView(image);
                ImageLoader.getInstance().displayImage(UrlBuilder.getMobileImageUrl(imageId), image);
            }
        }
    }

    private void sendComment(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.team_discuss_comment_empty));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("teamId", textValue);
        params.put("discussionId", discussId);
        params.put("content", content);
        HttpRequestUtils.postAbsolute(UrlBuilder.getApiUrl() + "team/discussion/comment", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    commentEdit.setText("");
                    // The input is cleared only on success, so text that failed to send stays for
                    // a retry. The reload brings the new comment in from the server.
                    loadDetail();
                } else {
                    ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, JsonUtils.getString(response, "msg"));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, getString(R.string.request_error));
            }
        });
    }
}
