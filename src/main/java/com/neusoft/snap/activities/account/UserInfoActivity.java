/*
 * Shows the signed-in user's profile, lets the user edit the fields the server allows and replace
 * the avatar. onCreate binds the views and wires listeners. It fills four maps keyed by field name
 * ("name", "gender", "email" and so on), then loads the profile from "user/obtain", or from the
 * stored current user when offline. showUserInfo keeps the profile in userInfo and decides which
 * rows are editable or hidden. onClick then opens the avatar dialog, the image pager, the QR code
 * screen, the inline gender picker or EditInfoActivity. Edited values come back through
 * onActivityResult and are written into userInfo by reflection. Avatar changes run through
 * onImageSelected, uploadAvatar and then updateAvatar.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ImagePicker;
import com.neusoft.snap.utils.JsonRequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AvatarPickDialog;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO.DepInfo;
import com.neusoft.snap.vo.PersonalInfoVO.OuterDepInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人账号详情页面
 */
public class UserInfoActivity extends NmafFragmentActivity implements View.OnClickListener, ImagePicker.ImagePickListener {
    /**
     * 标题栏
     */
    private SnapTitleBar titleBar;
    /*
     * 头像布局
     */
    private View avatarLayout;

    /**
     * 头像
     */
    private CircleImageView headImage;
    /**
     * 头像标题
     */
    private TextView headImageLabel;
    /**
     * 姓名layout
     */
    private RelativeLayout nameLayout;
    /**
     * 用户名
     */
    private TextView nameValue;
    /**
     * 姓名description
     */
    private TextView nameArrow;
    /**
     * 性别layout
     */
    private RelativeLayout genderLayout;
    /**
     * 性别
     */
    private TextView genderValue;
    /**
     * 性别description
     */
    private TextView genderArrow;
    /**
     * 二维码layout
     */
    private RelativeLayout qrCodeLayout;
    /**
     * 个人简介layout
     */
    private RelativeLayout signLayout;
    /**
     * 个人简介值
     */
    private TextView signValue;
    /**
     * 个人简介description
     */
    private TextView signArrow;
    /**
     * 手机layout
     */
    private RelativeLayout phoneLayout;
    /**
     * 手机
     */
    private TextView phoneValue;
    /**
     * 手机description
     */
    private TextView phoneArrow;
    /**
     * 工作电话layout
     */
    private RelativeLayout workPhoneLayout;
    /**
     * 工作电话
     */
    private TextView workPhoneValue;
    /**
     * 工作电话description
     */
    private TextView workPhoneArrow;
    /**
     * 电子邮箱layout
     */
    private RelativeLayout emailLayout;
    /**
     * 邮箱
     */
    private TextView emailValue;
    /**
     * 邮箱description
     */
    private TextView emailArrow;
    /**
     * 传真layout
     */
    private RelativeLayout faxLayout;
    /**
     * 传真
     */
    private TextView faxValue;
    /**
     * 传真description
     */
    private TextView faxArrow;
    /**
     * 工作地址layout
     */
    private RelativeLayout addressLayout;
    /**
     * 工作地址
     */
    private TextView addressValue;
    /**
     * 工作地址description
     */
    private TextView addressArrow;
    /**
     * 工作单位layout
     */
    private RelativeLayout companyLayout;
    /**
     * 工作单位
     */
    private TextView companyValue;
    /**
     * 工作单位description
     */
    private TextView companyArrow;
    /**
     * 部门layout
     */
    private LinearLayout depLayout;
    /**
     * 职务layout
     */
    private RelativeLayout postLayout;
    /**
     * 职务
     */
    private TextView postNameView;
    /**
     * 外部部门标题
     */
    private TextView outerLabel;
    /**
     * 外部部门layout
     */
    private LinearLayout outLayout;
    /**
     * 进度条
     */
    private RelativeLayout progressBar;
    /**
     * 性别布局
     */
    private RadioGroup genderGroup;
    /**
     * 性别男
     */
    private RadioButton manButton;
    /**
     * 性别女
     */
    private RadioButton womanButton;

    /**
     * 显示屏高度
     */
    private int mScreenHeight;
    /**
     * 加载头像的imageloader
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 用户信息
     */
    private PersonalInfoVO userInfo;
    /**
     * 可修改的字段
     */
    private List<String> modifiedFields;

    /**
     * 显示性别选择的动画
     */
    private Animation showAnim;
    /**
     * 隐藏性别选择的动画
     */
    private Animation hideAnim;

    /**
     * resultCode
     */
    private int resultCode = RESULT_OK;
    /**
     * 选择对话框，照相或者从图库选择
     */
    private AvatarPickDialog photoDialog;

    /**
     * 组件ID和个人信息变量的对应
     */
    private SparseArray<String> idToKey = new SparseArray<String>();
    /**
     * 箭头
     */
    private HashMap<String, TextView> arrowViews = new HashMap<String, TextView>();

    /**
     * layout
     */
    private HashMap<String, RelativeLayout> layoutMap = new HashMap<String, RelativeLayout>();
    /**
     * name value view
     */
    private HashMap<String, TextView> valueViews = new HashMap<String, TextView>();

    /**
     * Json工具类
     */
    private Gson gson = new Gson();

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must run first because initListener and the map builders in
        // initData read the view fields it assigns. If that order changes, those calls see null
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        initView();
        initListener();
        initData();
        initAnimations();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The screen height in pixels is cached for dispatchTouchEvent, which compares each
        // touch's y against it to decide whether the touch falls outside the gender picker.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
        // The maps are filled before any profile is shown because showUserInfo looks keys up in
        // arrowViews and layoutMap. If the maps were filled later, no arrow would appear and no
        // row would be hidden.
        this.initIdKeyMap();
        this.initArrowMap();
        this.initLayoutMap();
        this.initValueMap();
        // The current user is read unconditionally, so a user must already be stored in
        // UserProfileManager when this screen opens.
        String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
        if (NetworkUtils.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("userId", userId);
            // 获取用户详情
            HttpRequestUtils.postApi("user/obtain", params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                    // Loading is shown when the request starts and hidden in both onSuccess and
                    // onFailure, so the indicator never stays up after a reply.
                    showLoading();
                }

                @Override
                public void onSuccess(final int statusCode, JSONObject response) {
                    hideLoading();
                    try {
                        // Parsing, saving, showing and broadcasting share one try block. A missing
                        // "result" key or a parse error therefore skips every later step, and the
                        // exception is only logged.
                        JSONObject resultObj = response.getJSONObject("result");
                        PersonalInfoVO result = gson.fromJson(resultObj.toString(), PersonalInfoVO.class);
                        // 保存用户信息
                        UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJsonString(result));
                        // 显示用户信息
                        showUserInfo(result);
                        // 发送用户信息更新事件
                        UIEvent event = new UIEvent();
                        // The broadcast is sent after the save, so listeners for UpdateUserInfoMsg
                        // read the freshly stored profile.
                        event.setType(UIEventType.UpdateUserInfoMsg);
                        UIEventManager.getInstance().broadcast(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, String responseString) {
                    hideLoading();
                }
            });
        } else {
            // When offline, the stored profile is shown as it is and a network error toast
            // follows; nothing is fetched.
            this.showUserInfo(UserProfileManager.getInstance().getCurrentUser());
            ToastUtils.showToastResId(this, R.string.network_error);
        }

        // The middle-size avatar loads in parallel with the profile request and does not wait for
        // it. The label text is set regardless of network state.
        String url = UrlBuilder.getUserMobileMiddleAvatarUrl(UserProfileManager.getInstance().getCurrentUserId());
        imageLoader.displayImage(url, this.headImage);
        this.headImageLabel.setText(getResources().getString(R.string.avatar));

        try {
            createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化个人信息变量和值控件的对应关系
     */
    private void initValueMap() {
        // The keys in valueViews must equal the declared field names of PersonalInfoVO.
        // onActivityResult uses the same key both to find the TextView and to set the field by
        // reflection.
        valueViews.put("name", nameValue);
        valueViews.put("gender", genderValue);
        valueViews.put("introduce", signValue);
        valueViews.put("mobilephone", phoneValue);
        valueViews.put("telephone", workPhoneValue);
        valueViews.put("email", emailValue);
        valueViews.put("fax", faxValue);
        valueViews.put("workPlace", addressValue);
        valueViews.put("company", companyValue);
    }

    /**
     * 初始化个人信息变量和布局的对应关系
     */
    private void initLayoutMap() {
        // All four maps share the same nine keys. Rows in layoutMap are hidden when their key
        // appears in the profile's notShowFields.
        layoutMap.put("name", nameLayout);
        layoutMap.put("gender", genderLayout);
        layoutMap.put("introduce", signLayout);
        layoutMap.put("mobilephone", phoneLayout);
        layoutMap.put("telephone", workPhoneLayout);
        layoutMap.put("email", emailLayout);
        layoutMap.put("fax", faxLayout);
        layoutMap.put("workPlace", addressLayout);
        layoutMap.put("company", companyLayout);
    }

    /**
     * 初始化个人信息变量和箭头控件的对应关系
     */
    private void initArrowMap() {
        // Arrows mark editable rows. showUserInfo makes an arrow visible only when its key is
        // listed in modifiedFields.
        arrowViews.put("name", nameArrow);
        arrowViews.put("gender", genderArrow);
        arrowViews.put("introduce", signArrow);
        arrowViews.put("mobilephone", phoneArrow);
        arrowViews.put("telephone", workPhoneArrow);
        arrowViews.put("email", emailArrow);
        arrowViews.put("fax", faxArrow);
        arrowViews.put("workPlace", addressArrow);
        arrowViews.put("company", companyArrow);
    }

    /**
     * 初始化组件ID和个人信息变量的对应关系
     */
    private void initIdKeyMap() {
        // idToKey turns a clicked row id into a field key for onClick. The avatar, head image and
        // QR code ids are absent, so those clicks never open the field editor.
        idToKey.put(R.id.detail_info_name_layout, "name");
        idToKey.put(R.id.detail_info_sex_layout, "gender");
        idToKey.put(R.id.detail_info_sign_layout, "introduce");
        idToKey.put(R.id.detail_info_phone_layout, "mobilephone");
        idToKey.put(R.id.detail_info_work_phone_layout, "telephone");
        idToKey.put(R.id.detail_info_email_layout, "email");
        idToKey.put(R.id.detail_info_fax_layout, "fax");
        idToKey.put(R.id.detail_info_address_layout, "workPlace");
        idToKey.put(R.id.detail_info_company_layout, "company");
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // The title bar's back action goes through exit, so it closes the gender picker and dialog
        // the same way the hardware back key does.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Every row routes to onClick. The avatar, head image and QR code rows are handled in its
        // switch; the others are handled through idToKey.
        headImage.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        workPhoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        faxLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);

        // Only the in-memory userInfo changes here; the server and the shown label are updated
        // later in hideGenderPicker. Any checked id other than the man button becomes "女".
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (userInfo != null) {
                    userInfo.setGender(checkedId == R.id.detail_info_sex_man ? "男" : "女");
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Each cast must match the view type declared in user_info_layout, or a ClassCastException
        // is raised at startup.
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        avatarLayout = findViewById(R.id.user_info_avatar_layout);
        headImageLabel = (TextView) findViewById(R.id.detail_info_head_img_tv);
        headImage = (CircleImageView) findViewById(R.id.detail_info_head_img);
        nameLayout = (RelativeLayout) findViewById(R.id.detail_info_name_layout);
        nameValue = (TextView) findViewById(R.id.detail_info_name);
        nameArrow = (TextView) findViewById(R.id.detail_info_name_arrow);
        genderLayout = (RelativeLayout) findViewById(R.id.detail_info_sex_layout);
        genderValue = (TextView) findViewById(R.id.detail_info_sex);
        genderArrow = (TextView) findViewById(R.id.detail_info_sex_arrow);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.detail_info_qrcode_layout);
        signLayout = (RelativeLayout) findViewById(R.id.detail_info_sign_layout);
        signValue = (TextView) findViewById(R.id.detail_info_sign);
        signArrow = (TextView) findViewById(R.id.detail_info_sign_arrow);
        phoneLayout = (RelativeLayout) findViewById(R.id.detail_info_phone_layout);
        phoneValue = (TextView) findViewById(R.id.detail_info_phone);
        phoneArrow = (TextView) findViewById(R.id.detail_info_phone_arrow);
        workPhoneLayout = (RelativeLayout) findViewById(R.id.detail_info_work_phone_layout);
        workPhoneValue = (TextView) findViewById(R.id.detail_info_work_phone);
        workPhoneArrow = (TextView) findViewById(R.id.detail_info_work_phone_arrow);
        emailLayout = (RelativeLayout) findViewById(R.id.detail_info_email_layout);
        emailValue = (TextView) findViewById(R.id.detail_info_email);
        emailArrow = (TextView) findViewById(R.id.detail_info_email_arrow);
        faxLayout = (RelativeLayout) findViewById(R.id.detail_info_fax_layout);
        faxValue = (TextView) findViewById(R.id.detail_info_fax);
        faxArrow = (TextView) findViewById(R.id.detail_info_fax_arrow);
        addressLayout = (RelativeLayout) findViewById(R.id.detail_info_address_layout);
        addressValue = (TextView) findViewById(R.id.detail_info_address);
        addressArrow = (TextView) findViewById(R.id.detail_info_address_arrow);
        companyLayout = (RelativeLayout) findViewById(R.id.detail_info_company_layout);
        companyValue = (TextView) findViewById(R.id.detail_info_company);
        companyArrow = (TextView) findViewById(R.id.detail_info_company_arrow);
        depLayout = (LinearLayout) findViewById(R.id.detail_info_dep_layout);
        outerLabel = (TextView) findViewById(R.id.detail_info_outer_lable);
        outLayout = (LinearLayout) findViewById(R.id.detail_info_out_layout);
        postLayout = (RelativeLayout) findViewById(R.id.outPostLayout);
        postNameView = (TextView) findViewById(R.id.postName);
        progressBar = (RelativeLayout) findViewById(R.id.progress_bar);

        genderGroup = (RadioGroup) findViewById(R.id.detail_info_sex_group);
        manButton = (RadioButton) findViewById(R.id.detail_info_sex_man);
        womanButton = (RadioButton) findViewById(R.id.detail_info_sex_woman);

        // 头像选择对话框
        photoDialog = new AvatarPickDialog();
        // The dialog is created once and reused for the life of the activity. Its callback is this
        // activity, so a picked image arrives in onImageSelected, cropped to the 960 by 640 size
        // set next.
        photoDialog.setCallback(this);
        // 设置输出大小
        photoDialog.setCropSize(960, 640);
    }

    /**
     * 显示用户信息
     * 
     * @param result
     *            用户信息
     */
    private void showUserInfo(PersonalInfoVO result) {
        // Assigning userInfo enables onClick, getFieldValue and the gender listener, all of which
        // return early or skip their work while it is null.
        userInfo = result;
        // Arrows are only ever made visible here, never hidden again. Keys not in arrowViews are
        // ignored, and a null list leaves every arrow as the layout defines it.
        modifiedFields = result.getModifiedFields();
        if (modifiedFields != null) {
            for (String key : modifiedFields) {
                if (arrowViews.containsKey(key)) {
                    arrowViews.get(key).setVisibility(View.VISIBLE);
                }
            }
        }

        // Rows named in notShowFields are set to GONE. Nothing in this method makes them visible
        // again.
        List<String> notShowFields = result.getNotShowFields();
        if (notShowFields != null) {
            for (String key : notShowFields) {
                if (layoutMap.containsKey(key)) {
                    layoutMap.get(key).setVisibility(View.GONE);
                }
            }
        }

        nameValue.setText(result.getUserName());
        // An empty or null gender is shown as an empty string.
        genderValue.setText(TextUtils.isEmpty(result.getGender()) ? "" : result.getGender());
        signValue.setText(result.getIntroduce());
        phoneValue.setText(result.getMobilephone());
        workPhoneValue.setText(result.getTelephone());
        emailValue.setText(result.getEmail());
        faxValue.setText(result.getFax());
        addressValue.setText(result.getWorkPlace());
        companyValue.setText(result.getCompany());

        // Type 0 hides the company row and lists internal departments. Any other type hides the
        // introduction, address, outer label and department list, and shows the position row
        // instead. Outer departments are added for both types afterwards.
        if (result.getType() == 0) {
            companyLayout.setVisibility(View.GONE);
            // 显示所在部门
            this.addDepts(result.getDeptInfos());
        } else {
            signLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            outerLabel.setVisibility(View.GONE);
            depLayout.setVisibility(View.GONE);
            postLayout.setVisibility(View.VISIBLE);
            postNameView.setText(result.getPos());
        }
        // 显示其他所在部门
        this.addOuterDepts(result.getOuterDepts());

    }

    /**
     * 显示所有集团外部门
     */
    private void addOuterDepts(List<OuterDepInfo> outerDepts) {
        // 没有部门信息的情况
        if (outerDepts == null || outerDepts.isEmpty()) {
            // With no outer departments, only the label is hidden. outLayout keeps whatever it
            // already holds.
            outerLabel.setVisibility(View.GONE);
            return;
        }
        for (OuterDepInfo outerDep : outerDepts) {
            // Inflating with a null parent means the row root's XML layout parameters are not
            // applied when it is added to outLayout.
            View childView = LayoutInflater.from(this).inflate(R.layout.detail_info_out_layout, null);
            TextView areaLable = (TextView) childView.findViewById(R.id.detail_info_area_lable);
            TextView orgValue = (TextView) childView.findViewById(R.id.detail_info_org_value);
            TextView positionValue = (TextView) childView.findViewById(R.id.detail_info_out_position_value);
            areaLable.setText(TextUtils.isEmpty(outerDep.orgRoot) ? "" : outerDep.orgRoot);
            // The text is always "parent-dept", with a missing part becoming empty but the hyphen
            // kept. For example, parentDept null and dept "Sales" gives "-Sales".
            orgValue.setText((TextUtils.isEmpty(outerDep.parentDept) ? "" : outerDep.parentDept) + "-"
                    + (TextUtils.isEmpty(outerDep.dept) ? "" : outerDep.dept));
            positionValue.setText(TextUtils.isEmpty(outerDep.position) ? "" : outerDep.position);
            // Rows are appended to outLayout's existing children rather than replacing them, so
            // each call of this method adds one row per entry.
            outLayout.addView(childView);
        }

    }

    /**
     * 添加部门
     * 
     * @param deps
     *            部门列表
     */
    private void addDepts(List<DepInfo> deps) {
        // 没有部门信息的情况
        if (deps == null || deps.isEmpty()) {
            // An empty or null list adds nothing and leaves depLayout as it is.
            return;
        }
        int size = deps.size();

        for (DepInfo dep : deps) {
            View childView = LayoutInflater.from(this).inflate(R.layout.detail_info_dep_layout, null);
            TextView depValue = (TextView) childView.findViewById(R.id.detail_info_dep_value);
            ImageView depIcon = (ImageView) childView.findViewById(R.id.detail_info_dep_icon);
            TextView depPositionValue = (TextView) childView.findViewById(R.id.detail_info_dep_position_value);
            // With two or more departments, each row gets an icon: "enterprise" types get the
            // enterprise drawable, and any other type, null included, gets the part-time drawable.
            // A single department hides the icon.
            if (size > 1) {
                depIcon.setBackgroundResource(TextUtils.equals("enterprise", dep.deptType) ? R.drawable.detail_info_dep_enterprise : R.drawable.detail_info_dep_part_time);
            } else if (deps.size() == 1) {
                depIcon.setVisibility(View.GONE);
            }
            // Same "parent-dept" format as the outer rows, with missing parts shown as empty
            // strings.
            depValue.setText((TextUtils.isEmpty(dep.parentDept) ? "" : dep.parentDept) + "-" + (TextUtils.isEmpty(dep.dept) ? "" : dep.dept));
            depPositionValue.setText(TextUtils.isEmpty(dep.position) ? "" : dep.position);
            depLayout.addView(childView);
        }
    }

    /**
     * 初始化相关动画
     */
    private void initAnimations() {
        // These two animations are played when genderGroup is shown in onClick and hidden in
        // hideGenderPicker.
        showAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel_disapear);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 matches the startActivityForResult call in onClick. When userInfo is
        // null, the early return also skips photoDialog.onActivityResult at the end.
        if (RESULT_OK == resultCode && 5 == requestCode) {
            if (this.userInfo == null) {
                return;
            }
            // The editor returns the same key it was given, so fieldName must be one of the nine
            // keys held in valueViews.
            String fieldName = data.getStringExtra("edit_field_name");
            String fieldValue = data.getStringExtra("edit_field_value");

            this.valueViews.get(fieldName).setText(fieldValue);
            try {
                // getDeclaredField looks only at PersonalInfoVO itself, not at its superclasses.
                // setAccessible lets private fields be written, and the field must be String-typed
                // for field.set to accept the value.
                Class<PersonalInfoVO> clazz = (Class<PersonalInfoVO>) this.userInfo.getClass();
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(this.userInfo, fieldValue);
                // The whole profile is saved after each edit, so the stored copy matches what is
                // shown.
                UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJsonString(this.userInfo));

                // 属性名字
                if (TextUtils.equals(fieldName, "name")) {
                    // 发送更新用户信息事件
                    UIEvent event = new UIEvent();
                    // Only a name change broadcasts UpdateUserInfoMsg; other fields are saved
                    // without notifying anyone.
                    event.setType(UIEventType.UpdateUserInfoMsg);
                    UIEventManager.getInstance().broadcast(event);
                }
            } catch (IllegalAccessException e) {
                // On either exception the TextView already shows the new value while userInfo and
                // the stored profile keep the old one.
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }

        // 头像选择对话框
        photoDialog.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 具体的上传头像的方法，网络请求的地方
     * 
     * @param image
     *            要上传文件
     */
    public void uploadAvatar(final File image) {

        // When offline, a toast is posted through the UI-thread helper, the spinner is hidden and
        // no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.network_error));
            progressBar.setVisibility(View.GONE);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // The upload sends four parameters: the user id, avatarType "user", name "image" and the
        // file itself. If the file is missing, FileNotFoundException is only logged and the
        // request goes out without the image.
        params.put("id", UserProfileManager.getInstance().getCurrentUser().getUserId());
        params.put("avatarType", "user");
        params.put("name", "image");
        try {
            params.put("image", image);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // This is the first of two requests. Only a reply code of 0 leads on to updateAvatar,
        // which then takes over hiding the spinner.
        HttpRequestUtils.getWithContext(this, "mobile/avatar/upload", params, new JsonResponseHandler() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A nonzero code or any exception falls through to the INVISIBLE call below, so
                // the spinner is cleared on every path except success.
                int code;
                try {
                    code = response.getInt("code");
                    if (code == 0) {
                        // 删除头像图片的本地缓存，方便重新加载。
                        String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
                        // 清空小图缓存
                        AppUtils.clearImageCache(UrlBuilder.getUserMobileSmallAvatarUrl(userId));
                        // 清空中图缓存
                        AppUtils.clearImageCache(UrlBuilder.getUserMobileMiddleAvatarUrl(userId));
                        // 清空大图缓存
                        AppUtils.clearImageCache(UrlBuilder.getUserMobileLargeAvatarUrl(userId));
                        // 清空原始图缓存
                        AppUtils.clearImageCache(UrlBuilder.getUserOriginalAvatarUrl(userId));

                        // All four avatar size caches are cleared before updateAvatar, so the next
                        // load of any size fetches the new image instead of a cached one.
                        updateAvatar(image.getAbsolutePath());
                        // The return skips the spinner reset below because updateAvatar's onFinish
                        // hides it once the second request ends.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * 保存头像图片文件
     * 
     * @return 图片文件
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The prefix is "JPEG_" plus a local timestamp to the second. createTempFile adds a unique
        // part and the ".jpg" suffix, creating the file in Environment.getDataDirectory().
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getDataDirectory().getPath());
        File image = File.createTempFile(imageFileName, /* prefix */
        ".jpg", /* suffix */
        storageDir /* directory */
        );
        return image;
    }

    /**
     * 上传图片数据
     * 
     * @param filePath
     *            文件路径
     */
    public void updateAvatar(final String filePath) {
        // 构造要上传的参数
        JsonRequestParams jsonParams = new JsonRequestParams();
        // The second request tells the server to switch to the avatar already uploaded. Its body
        // carries only the user id and the device type, posted to the mobile base URL plus
        // "avatar/user/update".
        jsonParams.setBody(UrlBuilder.getMobileUrl()).append("avatar/user/update");
        jsonParams.putParam("id", UserProfileManager.getInstance().getCurrentUser().getUserId());
        jsonParams.putParam("deviceType", "android");
        jsonParams.post(new JsonResponseHandler() {

            @Override
            public void onFinish() {
                // onFinish hides the spinner for every outcome; onFailure also hides it.
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code;
                try {
                    code = response.getInt("code");
                    if (code == 0) {
                        // resultCode is handed to setResult when the screen closes through exit or
                        // back. If no avatar was changed it stays RESULT_OK.
                        resultCode = -8;

                        // 设置头像
                        BitmapFactory.Options mOptions = new BitmapFactory.Options();
                        // The chosen local file is decoded at full size (inSampleSize 1) and
                        // rotated by its EXIF orientation. It is shown directly instead of being
                        // reloaded from the server.
                        mOptions.inSampleSize = 1;
                        Bitmap map = BitmapFactory.decodeFile(filePath, mOptions);
                        map = ImageUtils.rotateBitmapByExif(filePath, map);

                        headImage.setImageBitmap(map);

                        ToastUtils.showToastOnUiThread(UserInfoActivity.this, UserInfoActivity.this.getResources().getString(R.string.changephotosuccess));
                    } else {
                        // A nonzero code shows the failure toast, while a JSONException is only
                        // logged and shows no toast at all.
                        ToastUtils.showToastOnUiThread(UserInfoActivity.this, UserInfoActivity.this.getResources().getString(R.string.changephotounsuccess));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastOnUiThread(UserInfoActivity.this, UserInfoActivity.this.getResources().getString(R.string.changephotounsuccess));
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStart() {

            }
        });

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Every click is ignored until a profile has been shown, including the avatar, image
        // viewer and QR code actions.
        if (this.userInfo == null) {
            return;
        }
        String fieldName = null;
        switch (v.getId()) {
        // The isAdded check stops a quick double tap from showing the same dialog fragment twice,
        // which the fragment manager would reject.
        case R.id.user_info_avatar_layout:
            // 更换头像
            if (!photoDialog.isAdded()) {
                photoDialog.show(getSupportFragmentManager(), "change_photo");
            }
            break;
        case R.id.detail_info_head_img: {
            List<String> selectedImageUrls = new ArrayList<String>();
            // The pager receives a one-element array holding the original-size avatar URL, opened
            // at position 0.
            selectedImageUrls.add(UrlBuilder.getUserOriginalAvatarUrl(UserProfileManager.getInstance().getCurrentUser().getUserId()));
            String[] imageUrls = selectedImageUrls.toArray(new String[selectedImageUrls.size()]);
            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("position", 0);
            startActivity(intent);

        }
            break;
        case R.id.detail_info_qrcode_layout:
            Intent intent = new Intent(this, QRCodeActivity.class);
            // The whole userInfo object is passed to QRCodeActivity under "QR_CODE_PERSONAL_INFO".
            intent.putExtra("QR_CODE_PERSONAL_INFO", this.userInfo);
            startActivity(intent);
            break;
        default:
            break;
        }

        // Every click reaches this lookup after the switch. The switch's own ids have no key, so
        // they stop here.
        fieldName = this.idToKey.get(v.getId());
        // A row is editable only when its key is listed in modifiedFields, the same set whose
        // arrows showUserInfo made visible.
        if (!TextUtils.isEmpty(fieldName) && this.modifiedFields != null && this.modifiedFields.contains(fieldName)) {
            // 可以修改
            if (TextUtils.equals(fieldName, "gender")) {
                // Checking a button fires the change listener, which writes gender back into
                // userInfo. An empty gender selects the man button, so userInfo becomes "男" as
                // soon as the picker opens.
                if (TextUtils.equals(this.userInfo.getGender(), "女")) {
                    womanButton.setChecked(true);
                } else {
                    manButton.setChecked(true);
                }
                // The picker stays visible until dispatchTouchEvent, exit or onBackPressed calls
                // hideGenderPicker.
                genderGroup.setVisibility(View.VISIBLE);
                genderGroup.startAnimation(showAnim);
            } else {
                // Every other editable field opens EditInfoActivity with its key and current
                // value; the result returns to onActivityResult under request code 5.
                Intent intent = new Intent(this, EditInfoActivity.class);
                intent.putExtra("edit_field_name", fieldName);
                intent.putExtra("edit_field_value", getFieldValue(fieldName));
                startActivityForResult(intent, 5);
            }
        }

    }

    /**
     * 获取属性值
     * 
     * @param fieldName
     *            属性名字
     */
    private String getFieldValue(String fieldName) {
        // The value is read by reflection from the field named by the key. Null gives "", other
        // types go through toString, and a missing field gives "".
        Class<PersonalInfoVO> cls = (Class<PersonalInfoVO>) this.userInfo.getClass();
        try {
            Field f = cls.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(this.userInfo) == null ? "" : f.get(this.userInfo).toString();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 隐藏性别选择
     */
    private void hideGenderPicker() {
        // isShown is false once the group is GONE, so exit and back can call this method at any
        // time without sending a request.
        if (genderGroup.isShown()) {
            genderGroup.setVisibility(View.GONE);
            genderGroup.startAnimation(hideAnim);
            if (NetworkUtils.isNetworkAvailable() && this.userInfo != null) {
                // The update URL carries the field name and the new gender, with null params. Only
                // on success is the label changed and the profile stored; either way the new
                // gender stays in userInfo.
                ImHelper.getHttpClient().request(UrlBuilder.getUserProfileUpdateUrl("gender", this.userInfo.getGender()), null, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        genderValue.setText(userInfo.getGender());
                        UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJsonString(userInfo));
                    }

                    @Override
                    public void onFailure(Throwable e, String responseString) {
                        // On failure the label keeps the old gender while userInfo already holds
                        // the picked one.
                        ToastUtils.showToastOnUiThread(UserInfoActivity.this, "保存性别信息失败");
                    }
                });

            } else {
                // When offline, the picker still closes but the new gender is neither shown nor
                // stored; it remains only in userInfo.
                ToastUtils.showToastResId(this, R.string.network_error);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With the picker hidden, touches are dispatched normally.
        if (!genderGroup.isShown()) {
            return super.dispatchTouchEvent(ev);
        }

        // Touches above a band at the bottom close the picker and are consumed. For example, a
        // 1920 px screen and a 400 px group give a threshold of 1420, so a touch at y 1000 closes
        // the picker, while a touch at y 1600 reaches the buttons.
        if (ev.getY() < mScreenHeight - genderGroup.getHeight() - 100) {
            this.hideGenderPicker();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.neusoft.snap.utils.ImagePicker.ImagePickListener#onImageSelected(java.lang.String)
     */
    @Override
    public void onImageSelected(String path) {
        // This is where the avatar dialog's callback lands; the picked path goes straight to
        // uploadAvatar.
        uploadAvatar(new File(path));
    }

    /**
     * 退出，返回需要处理的结果
     */
    public void exit() {
        // While the dialog is visible, the first call only dismisses it and the screen stays open.
        // A second call sets the result and finishes.
        hideGenderPicker();
        if (photoDialog.isVisible()) {
            photoDialog.dismissAllowingStateLoss();
        } else {
            setResult(resultCode);
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Mirrors exit but finishes through super.onBackPressed, returning the same resultCode.
        hideGenderPicker();
        if (photoDialog.isVisible()) {
            photoDialog.dismissAllowingStateLoss();
        } else {
            setResult(resultCode);
            super.onBackPressed();
        }
    }

}
