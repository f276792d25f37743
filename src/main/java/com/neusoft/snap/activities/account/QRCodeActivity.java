/*
 * Shows a QR card for either a person or a group, chosen by the QR_CODE_IS_PERSONAL extra, which
 * defaults to true. onCreate binds the views and listeners before initData reads the intent, so
 * the views exist when they are filled. The personal card encodes "QRCard," plus the user id. The
 * group card encodes "GroupQRCard," plus JSON from buildGroupQrContent and shows the share button.
 * Save draws the whole page into a bitmap for the gallery, and sharing forwards the group as a
 * message using the cover URL worked out when the card was shown.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.StringHelper;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.GroupCardVO;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码名片界面
 *
 *
 */
public class QRCodeActivity extends NmafFragmentActivity {

    // 返回按钮
    private ImageView backButton;
    // 标题
    private TextView titleText;
    // 第一行加号或者用户名称
    private TextView nameText;
    // 性别标识
    private ImageView sexImage;
    // 第二行的内容(部门信息)
    private TextView secondLineText;
    // 面对面QRcode
    private ImageView qrCodeImage;
    // 提示信息
    private TextView hintText;
    // 头像图片
    private ImageView headImage;
    // 保存按钮
    private Button saveButton;
    // 执行操作按钮
    private Button actionButton;
    // 图片加载类
    private ImageLoader imageLoader;
    // 群组图片
    private String groupCoverUrl;

    /**
     * Built in initData and used for the avatar loads on both card types.
     */
    private DisplayImageOptions displayOptions;
    // 整个页面的根节点
    private View rootLayout;
    // 团队icon
    private View teamIcon;

    /**
     * Set only on the group path; while it is null, as on the personal card, the action button
     * does nothing.
     */
    private GroupQRCodeVO groupQrInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcoed);
        initView();
        initListener();
        initData();
    }

    private void initData() {
        // 初始化图片加载实例
        imageLoader = ImageLoader.getInstance();
        // An empty or failed URL falls back to the default person icon. RGB_565 and power-of-two
        // sampling keep avatar bitmaps small, and the memory and disk caches avoid fetching the
        // same avatar again.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        Intent intent = getIntent();
        // A missing extra means personal. If the matching serializable extra is absent, nothing is
        // filled in and the layout defaults stay.
        boolean isPersonal = intent.getBooleanExtra("QR_CODE_IS_PERSONAL", true);
        if (isPersonal) {
            PersonalInfoVO personalInfoVO = (PersonalInfoVO) intent.getSerializableExtra("QR_CODE_PERSONAL_INFO");
            if (personalInfoVO != null) {
                showPersonalQrCode(personalInfoVO);
            }
        } else {
            groupQrInfo = (GroupQRCodeVO) intent.getSerializableExtra("QR_CODE_GROUP_INFO");
            if (groupQrInfo != null) {
                showGroupQrCode(groupQrInfo);
            }
        }
    }

    private void showGroupQrCode(GroupQRCodeVO groupInfo) {
        titleText.setText(getString(R.string.group_qr_code));

        // For types "3", "groupMeeting" and "groupTraining", a badge is shown and a non-empty
        // avatarId is used, or else the discussion avatar of the group id. Any other type hides
        // the badge and uses the discussion avatar; groupCoverUrl is kept for toGroupCardVO.
        if (TextUtils.equals(groupInfo.groupType, "3")) {
            teamIcon.setVisibility(View.VISIBLE);
            teamIcon.setBackgroundResource(R.drawable.team_icon_im_list_item);
            if (StringHelper.isEmpty(groupInfo.avatarId)) {
                groupCoverUrl = UrlBuilder.getDiscussionAvatarUrl(groupInfo.groupId);
            } else {
                groupCoverUrl = UrlBuilder.getUserMobileSmallAvatarUrl(groupInfo.avatarId);
            }
        } else if (TextUtils.equals(groupInfo.groupType, "groupMeeting")) {
            teamIcon.setVisibility(View.VISIBLE);
            teamIcon.setBackgroundResource(R.drawable.meeting_group_icon);
            if (StringHelper.isEmpty(groupInfo.avatarId)) {
                groupCoverUrl = UrlBuilder.getDiscussionAvatarUrl(groupInfo.groupId);
            } else {
                groupCoverUrl = UrlBuilder.getUserMobileSmallAvatarUrl(groupInfo.avatarId);
            }
        } else if (TextUtils.equals(groupInfo.groupType, "groupTraining")) {
            teamIcon.setVisibility(View.VISIBLE);
            teamIcon.setBackgroundResource(R.drawable.train_icon_im_list_item);
            if (StringHelper.isEmpty(groupInfo.avatarId)) {
                groupCoverUrl = UrlBuilder.getDiscussionAvatarUrl(groupInfo.groupId);
            } else {
                groupCoverUrl = UrlBuilder.getUserMobileSmallAvatarUrl(groupInfo.avatarId);
            }
        } else {
            teamIcon.setVisibility(View.GONE);
            groupCoverUrl = UrlBuilder.getDiscussionAvatarUrl(groupInfo.groupId);
        }

        imageLoader.displayImage(groupCoverUrl, headImage, displayOptions);
        sexImage.setVisibility(View.GONE);
        // The first line shows the member count, with 12 becoming "12人", in smaller gray text,
        // while the group name moves to the second line in larger black text.
        String groupMemberCount = groupInfo.groupMemberCount + "人";
        nameText.setText(groupMemberCount);
        nameText.setTextColor(ContextCompat.getColorStateList(this, R.color.text_gray));
        nameText.setTextSize(14); // 改变字体大小
        secondLineText.setText(groupInfo.groupName);

        secondLineText.setTextColor(ContextCompat.getColorStateList(this, R.color.black));
        secondLineText.setTextSize(18); // 改变字体大小

        // The QR is 180 dp square, converted to pixels. For a meeting group, the content looks
        // like GroupQRCard,{"groupId":"g1","groupType":"4"}.
        Bitmap myBitmap = ImageUtils.createQrCodeBitmap("GroupQRCard," + buildGroupQrContent(groupInfo),
                DisplayUtils.dip2px(this, 180),
                DisplayUtils.dip2px(this, 180));

        // 将生成的二维码赋值给qrcodeImageView
        qrCodeImage.setImageBitmap(myBitmap);

        hintText.setText("扫描上方二维码，申请加入群组");
        actionButton.setVisibility(View.VISIBLE);
    }


    private String buildGroupQrContent(GroupQRCodeVO groupQRCodeVO) {
        // Stays empty if building the JSON throws, and then the QR content is just the prefix.
        String groupQrCode = "";
        JSONObject groupQrCodeContent = new JSONObject();
        try {
            groupQrCodeContent.put("groupId", groupQRCodeVO.groupId);
            // 会议群组：4， 培训群组：5
            if (TextUtils.equals("groupMeeting", groupQRCodeVO.groupType)) {
                groupQrCodeContent.put("groupType", "4");
            } else if (TextUtils.equals("groupTraining", groupQRCodeVO.groupType)) {
                groupQrCodeContent.put("groupType", "5");
            } else {
                // Other types are parsed as integers, so "3" is stored as the number 3, while
                // meeting and training groups store the strings "4" and "5".
                groupQrCodeContent.put("groupType", Integer.parseInt(groupQRCodeVO.groupType));
            }
            groupQrCode = groupQrCodeContent.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupQrCode;
    }

    private void showPersonalQrCode(PersonalInfoVO personalInfoVO) {

        titleText.setText("我的二维码");
        String url = UrlBuilder.getUserMobileMiddleAvatarUrl(personalInfoVO.getUserId());
        ImageLoader.getInstance().displayImage(url, headImage, displayOptions);
        nameText.setText(personalInfoVO.getUserName());
        sexImage.setVisibility(View.GONE);
        // "男" selects the man icon, and any other value, including null, selects the woman icon.
        sexImage.setImageResource("男".equals(personalInfoVO.getGender())
                ? R.drawable.icon_man
                : R.drawable.icon_woman);
        // Shows "暂无" when the position is empty.
        secondLineText.setText(StringHelper
                .defaultIfEmpty(personalInfoVO.getPos(), "暂无"));

        // The personal QR is 210 dp square, larger than the group one, and holds "QRCard,"
        // followed by the user id.
        Bitmap myBitmap = ImageUtils.createQrCodeBitmap("QRCard," + personalInfoVO.getUserId(),
                DisplayUtils.dip2px(this, 210),
                DisplayUtils.dip2px(this, 210));
        // 将生成的二维码赋值给qrcodeImageView
        qrCodeImage.setImageBitmap(myBitmap);

        hintText.setText("扫描上方二维码，加为好友");
        // The personal card hides both the save button and the action button.
        saveButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a snapshot of the whole page at its laid-out size in ARGB_8888; drawing
                // rootLayout onto the canvas captures the avatar, the texts and the QR as shown.
                Bitmap bitmap =
                        Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                rootLayout.draw(canvas);
                ImageUtils.saveBitmapToGallery(QRCodeActivity.this, bitmap, new ImResultCallback() {
                    @Override
                    public void onSuccess(Object arg0) {
                        String path = StoragePaths.getPictureDir().getAbsolutePath();
                        // The success message names the picture directory that StoragePaths
                        // reports.
                        ToastUtils.showToastOnUiThread(SnapApplication.context, "图片已保存至" + path + "文件夹");
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        ToastUtils.showToastOnUiThread(QRCodeActivity.this, "图片保存失败");
                    }
                });

            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupQrInfo != null) {
                    shareGroupCard(groupQrInfo);
                }
            }
        });
    }

    private void initView() {
        rootLayout = findViewById(R.id.qrcode_root_layout);
        titleText = (TextView) findViewById(R.id.qrcode_title);
        backButton = (ImageView) findViewById(R.id.my_qrcode_back_iv);
        headImage = (ImageView) findViewById(R.id.qrcode_head_img);
        teamIcon = findViewById(R.id.qrcode_team_icon);
        nameText = (TextView) findViewById(R.id.qrcode_name);

        sexImage = (ImageView) findViewById(R.id.qrcode_sex);
        secondLineText = (TextView) findViewById(R.id.qrcode_second_line);
        qrCodeImage = (ImageView) findViewById(R.id.qrcode_qrcode);
        hintText = (TextView) findViewById(R.id.qrcode_hint);
        saveButton = (Button) findViewById(R.id.qrcode_save_btn);
        actionButton = (Button) findViewById(R.id.qrcode_btn);
    }

    private void shareGroupCard(GroupQRCodeVO groupQRCodeVO) {
        // Wraps the group card as a file-bean message tagged "GroupQRCard", with the card as JSON
        // in its info, and passes it to the forward flow with no preset target.
        ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
        ReceivedMessageBaseBean baseBean = new ReceivedMessageBaseBean();
        ReceivedMessageFileBean fileBean = new ReceivedMessageFileBean();
        fileBean.setInfo(JsonUtils.toJsonString(toGroupCardVO(groupQRCodeVO)));
        fileBean.setFrom("GroupQRCard");
        baseBean.setFmfb(fileBean);
        bean.setMessage(baseBean);
        ContactUtils.forwardMessage(getActivity(), null, null, bean);
    }

    private GroupCardVO toGroupCardVO(GroupQRCodeVO groupQRCodeVO) {
        GroupCardVO groupCardVO = new GroupCardVO();
        groupCardVO.groupId = groupQRCodeVO.groupId;
        // Uses the cover URL set in showGroupQrCode, so the card must be shown first;
        // groupMemberCount is copied into groupCount.
        groupCardVO.groupCoverUrl = groupCoverUrl;
        groupCardVO.groupName = groupQRCodeVO.groupName;
        groupCardVO.groupType = groupQRCodeVO.groupType;
        groupCardVO.groupCount = groupQRCodeVO.groupMemberCount;
        return groupCardVO;
    }
}
