/*
 * Collects a member's certification details into one MemCertifyUpdateRequest and submits it
 * through CertifyPresenter. Each row opens its own input path: CertifyEditActivity for name and
 * ID, BirthdayTimeActivity for the birth date, and bottom popups backed by CertifyInfoAdapter for
 * sex, nation, political status and institution type. MemCerifyFirstListActivity handles hometown,
 * current address and job title, AddPhotoActivity handles qualification photos, and
 * AvatarPickDialog plus ImageUtils handle the portrait upload. Results come back through
 * onActivityResult, onDictSelected, onPhotoPicked or the WenLianRegistMsg UI event; each writes a
 * label to the screen and a code into the request. Submitting runs validateForm, then a confirm
 * dialog, then submitForm, and a success reply opens CertifyResultActivity and closes this screen.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.certify.CertifyEditActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.adapter.CertifyInfoAdapter;
import com.neusoft.snap.certify.MemCertifyInfo.listactivity.MemCerifyFirstListActivity;
import com.neusoft.snap.certify.MemCertifyInfo.vo.AttachmentRequest;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.MemCertifyUpdateRequest;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ImagePicker;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AvatarPickDialog;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ImageVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 认证信息页面
 */

public class MemCertifyInfoActivity extends SnapBaseMvpActivity implements View.OnClickListener , CertifyInfoAdapter.CertifyInfoListener ,CertifyContract.CertifyView,ImagePicker.ImagePickListener {
    /**
     * Each row layout below is a click target handled in onClick, and the paired TextView shows
     * the human-readable choice. The coded value behind that choice goes into updateRequest, not
     * into the view.
     */
    private SnapTitleBar titleBar;
    private LinearLayout photoLayout;
    private LinearLayout nameLayout;
    private LinearLayout idLayout;
    private LinearLayout sexLayout;
    private LinearLayout nationLayout;
    private LinearLayout birthDayLayout;
    private LinearLayout birthPlaceLayout;
    private LinearLayout polityLayout;
    private LinearLayout addressLayout;
    private LinearLayout jobTitleLayout;
    private LinearLayout institutionLayout;
    private LinearLayout dataLayout;
    private Button submitButton;
    private CircleImageView photoImage;
    private  TextView photoHint;
    private TextView sexText;
    private TextView nameText;
    private TextView idText;
    private TextView nationText;
    private TextView birthDayText;
    private TextView polityText;
    private TextView birthPlaceText;
    private TextView addressText;
    private TextView jobTitleText;
    private TextView institutionText;
    private TextView dataText;
    private LinearLayout certifyInfoLayout;



    /*弹窗布局*/
    private View popupView;
    private PopupWindow popupWindow;

    private RecyclerView mRecyclerView;
    /**
     * Replaced on every dictionary tap, so showDictData always fills whichever adapter belongs to
     * the popup opened last.
     */
    private CertifyInfoAdapter dictAdapter;

    /**
     * Read from the launching Intent and written into the request only in submitForm; it stays
     * null if the activity was started without the "orgDict" extra.
     */
    private String orgDict;

    //选择框
    private AvatarPickDialog photoDialog;
    /**
     * Qualification photos returned by AddPhotoActivity under request code 101. The list is handed
     * back to that activity on the next tap so earlier picks carry over, and it becomes the
     * request's resources on submit.
     */
    private  ArrayList<ImageVO> photoList;
    private View scrollView;

    /**
     * Accumulates every answer as the user fills the form. validateForm reads it, and submitForm
     * adds the user id, org and mobile number before passing it to the presenter.
     */
    private MemCertifyUpdateRequest updateRequest = new MemCertifyUpdateRequest();


    @Override
    public BasePresenter createPresenter() {
        return createCertifyPresenter();
    }

    public CertifyPresenter createCertifyPresenter() {
        return new CertifyPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_certify_info);
        initView();
        initListener();
        readIntentExtras(savedInstanceState);
    }

    /**
     * 获取传递过来的值
     *
     * @param savedInstanceState
     */
    public void readIntentExtras(Bundle savedInstanceState) {
        orgDict = getIntent().getStringExtra("orgDict");
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.mem_certify_info_title_bar);
        titleBar.setTitle("认证信息");
        photoLayout=(LinearLayout) findViewById(R.id.mem_certify_info_photo_layout);
        certifyInfoLayout=(LinearLayout) findViewById(R.id.certify_info);
        photoHint =(TextView) findViewById(R.id.mem_certify_info_photo_tv);
        photoImage = (CircleImageView) findViewById(R.id.mem_certify_info_photo_iv);
        nameLayout=(LinearLayout) findViewById(R.id.mem_certify_info_name_layout);
        nameText =(TextView) findViewById(R.id.mem_certify_info_name);
        idLayout=(LinearLayout) findViewById(R.id.mem_certify_info_id_layout);
        idText=(TextView) findViewById(R.id.mem_certify_info_id);

        sexLayout=(LinearLayout) findViewById(R.id.mem_certify_info_sex_layout);
        sexText=(TextView) findViewById(R.id.mem_certify_info_sex);
        nationLayout=(LinearLayout) findViewById(R.id.mem_certify_info_nation_layout);
        nationText=(TextView) findViewById(R.id.mem_certify_info_nation);
        birthDayLayout=(LinearLayout) findViewById(R.id.mem_certify_info_birth_day_layout);
        birthDayText=(TextView) findViewById(R.id.mem_certify_info_birth_day);
        polityLayout=(LinearLayout) findViewById(R.id.mem_certify_info_polity_layout);
        polityText=(TextView) findViewById(R.id.mem_certify_info_polity);

        birthPlaceLayout=(LinearLayout) findViewById(R.id.mem_certify_info_birth_place_layout);
        birthPlaceText=(TextView) findViewById(R.id.mem_certify_info_birth_place);
        addressLayout=(LinearLayout) findViewById(R.id.mem_certify_info_address_layout);
        addressText=(TextView) findViewById(R.id.mem_certify_info_address);
        jobTitleLayout=(LinearLayout) findViewById(R.id.mem_certify_info_job_title_layout);
        jobTitleText=(TextView) findViewById(R.id.mem_certify_info_job_title);
        institutionLayout=(LinearLayout) findViewById(R.id.mem_certify_info_institution_layout);
        institutionText=(TextView) findViewById(R.id.mem_certify_info_institution);
        dataLayout=(LinearLayout) findViewById(R.id.mem_certify_info_data_layout);
        dataText=(TextView) findViewById(R.id.mem_certify_info_data);
        submitButton=(Button) findViewById(R.id.mem_certify_info_submit);

        // 选择框
        photoDialog=new AvatarPickDialog();
        photoDialog.setCallback(this);
        // 设置输出的图片尺寸.
        photoDialog.setCropSize(960, 640);

        // Must run after setContentView because initPopup looks up the scroll view in the
        // activity's own layout as the popup anchor.
        initPopup();
    }

    private void initPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.cerify_pop_win,null,false);
        mRecyclerView = (RecyclerView)popupView.findViewById(R.id.cerify_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nation, political status and institution popups are anchored to this view at the bottom;
        // the sex popup uses the window's root view instead.
        scrollView = this.findViewById(R.id.scroll_view);
    }

    public void initListener() {
        // Back in the title bar simply finishes the activity, so anything entered is discarded.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the photo row opens the pick dialog, while tapping the photo itself opens a
        // full-screen preview.
        photoLayout.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        idLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        nationLayout.setOnClickListener(this);
        birthDayLayout.setOnClickListener(this);
        polityLayout.setOnClickListener(this);
        birthPlaceLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        jobTitleLayout.setOnClickListener(this);
        institutionLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Entry point for callers; orgDict is the only extra this screen reads.
     */
    public static void start(Context context, String orgDict) {
        Intent intent = new Intent();
        intent.setClass(context, MemCertifyInfoActivity.class);
        intent.putExtra("orgDict", orgDict);
        context.startActivity(intent);
    }

    @Override
    public void showToast(String message) {
        // Goes through showToastOnUiThread so the presenter and upload callbacks can call it from
        // any thread.
        ToastUtils.showToastOnUiThread(this, message);
    }

    @Override
    public void showDictData(String dictIds, CertifyDataResVo resVo) {
        List<CertifyInfoVo> values = resVo.getData();
        if (values == null || resVo.getData() == null ||values.isEmpty()) {
            return;
        }
        dictAdapter.setData(values);
    }

    @Override
    public void showSuccess(String msg) {
        // The confirm listener dismisses the dialog, opens CertifyResultActivity with false and
        // finishes this screen. Cancelling by back or an outside touch only closes the dialog and
        // keeps the page open.
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setContent(msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    CertifyResultActivity.start(MemCertifyInfoActivity.this,false);
                    finish();
                }
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    @TargetApi(19)
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mem_certify_info_photo_layout:
                //相机 //相册选择
                if (!photoDialog.isAdded()) {
                    photoDialog.show(getSupportFragmentManager(), "change_photo");
                }
                break;
            case R.id.mem_certify_info_photo_iv:
                //图片预览
                String[] attachments={updateRequest.getAttachmentPath()};
                Intent intent=new Intent(getActivity(), ImagePagerActivity.class);
                intent.putExtra("image_urls",attachments);
                intent.putExtra("position",0);
                startActivity(intent);
                break;
            case R.id.mem_certify_info_name_layout:
                //姓名
                CertifyEditActivity.start(MemCertifyInfoActivity.this, "姓名", nameText.getText().toString(), false,102,0);
                break;
            case R.id.mem_certify_info_id_layout:
                //身份证号
                CertifyEditActivity.start(MemCertifyInfoActivity.this, "身份证号", idText.getText().toString(), false, 103, 101);
                break;
            case R.id.mem_certify_info_birth_day_layout:
                //出生日期
                Intent clockInIntent = new Intent();
                clockInIntent.setClass(getActivity(), BirthdayTimeActivity.class);
                startActivityForResult(clockInIntent, 4);
                break;
            case R.id.mem_certify_info_polity_layout:
                //政治面貌
                int birthPlaceHeight = (int) getResources().getDimension(R.dimen.pop_window_height);
                ((CertifyPresenter) presenter).loadDict(6, this);
                dictAdapter= new CertifyInfoAdapter(6, this);
                mRecyclerView.setAdapter(dictAdapter);
                dictAdapter.setCertifyInfoListener(this);
                popupWindow = createPopupWindow(popupView, birthPlaceHeight);
                popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_address_layout:
                //现所在地
                Intent intentAddress = new Intent(getActivity(), MemCerifyFirstListActivity.class);
                intentAddress.putExtra("title","现所在地");
                intentAddress.putExtra("type","8");
                startActivity(intentAddress);
                break;
            case R.id.mem_certify_info_job_title_layout:
                //职称
                Intent intentJob = new Intent(getActivity(), MemCerifyFirstListActivity.class);
                intentJob.putExtra("title","职称");
                intentJob.putExtra("type","9");
                startActivity(intentJob);
                break;
            case R.id.mem_certify_info_institution_layout:
                //体制情况
                int institutionHeight = (int) getResources().getDimension(R.dimen.pop_institution_height);
                ((CertifyPresenter) presenter).loadDict(10, this);
                dictAdapter= new CertifyInfoAdapter(10, this);
                mRecyclerView.setAdapter(dictAdapter);
                dictAdapter.setCertifyInfoListener(this);
                popupWindow = createPopupWindow(popupView, institutionHeight);
                popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_birth_place_layout:
                //籍贯
                Intent intent2 = new Intent(getActivity(), MemCerifyFirstListActivity.class);
                intent2.putExtra("title","籍贯");
                intent2.putExtra("type","7");
                startActivity(intent2);
                break;
            case R.id.mem_certify_info_data_layout:
                //资质材料
                Intent intent1=new Intent(this,AddPhotoActivity.class);
                intent1.putExtra("ADD_PHOTO",photoList);
                startActivityForResult(intent1,101);
                break;
            case R.id.mem_certify_info_sex_layout:
                //性别
                ((CertifyPresenter) presenter).loadDict(3, this);
                int height = (int) getResources().getDimension(R.dimen.pop_sex_height);
                dictAdapter= new CertifyInfoAdapter(3, this);
                mRecyclerView.setAdapter(dictAdapter);
                dictAdapter.setCertifyInfoListener(this);
                popupWindow = createPopupWindow(popupView, height);
                // Unlike the other dictionary popups, this one is anchored to the window's root
                // view.
                popupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_nation_layout:
                //民族
                ((CertifyPresenter) presenter).loadDict(4, this);
                int nationHeight = (int) getResources().getDimension(R.dimen.pop_window_height);
                dictAdapter= new CertifyInfoAdapter(4, this);
                mRecyclerView.setAdapter(dictAdapter);
                dictAdapter.setCertifyInfoListener(this);
                popupWindow = createPopupWindow(popupView, nationHeight);
                popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_submit:
                //提交——确认弹窗
                if (!validateForm()) {
                    break;
                }
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle("提交");
                dialog.setContent("确定提交?");
                dialog.setCancelText("取消");
                dialog.setConfirmText("确定");
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // submitForm runs only from this button, so every submission has passed
                        // validateForm first.
                        submitForm();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling the confirmation closes only the dialog, so everything entered
                        // is kept.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Checks fields in on-screen order and stops at the first gap with a toast. For example, with
     * photo and name filled but no ID, the toast reads 请输入身份证号 and the method returns false. The
     * birthday is checked through its displayed text rather than through updateRequest.
     */
    private boolean validateForm() {
        if(TextUtils.isEmpty(updateRequest.getAttachmentPath())){
            showToast("请上传照片");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getUserName())){
            showToast("请输入姓名");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getUserIdentityCode())){
            showToast("请输入身份证号");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getUserSexDict())){
            showToast("请选择性别");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getNationDict())){
            showToast("请选择民族");
            return false;
        }

        if(TextUtils.isEmpty(birthDayText.getText())){
            showToast("请选择出生日期");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getPoliticalStatusDict())){
            showToast("请选择政治面貌");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getHometownDict())){
            showToast("请选择籍贯");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getCurrentAddressDict())){
            showToast("请选择现所在地");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getTitleTypeDict())){
            showToast("请选择职称");
            return false;
        }

        if(TextUtils.isEmpty(updateRequest.getSystemTypeDict())){
            showToast("请选择体制情况");
            return false;
        }

        if(photoList==null||photoList.isEmpty()){
            showToast("请上传资质材料");
            return false;
        }

        return true;
    }

    /**
     * photoList is non-empty here because validateForm passed before the confirm dialog. The user
     * id and mobile number come from UserProfileManager at submit time, not at screen start.
     */
    private void submitForm() {
        updateRequest.setUserId(UserProfileManager.getInstance().getUserId2());
        updateRequest.setOrgDict(orgDict);
        updateRequest.setUserMobilephone(UserProfileManager.getInstance().getCurrentUser().getMobilephone());
        updateRequest.setResources(buildAttachments(photoList));
        ((CertifyPresenter) presenter).submitCertify(updateRequest);
    }

    /**
     * Keeps the list's order and maps each image id to a name and an original-size URL; an image
     * id "a1" becomes the name "a1.jpg".
     */
    private List<AttachmentRequest> buildAttachments(ArrayList<ImageVO> list){
        List<AttachmentRequest> requests = new ArrayList<AttachmentRequest>();
        for(ImageVO image : list){
            AttachmentRequest request = new AttachmentRequest();
            request.setAttachmentName(image.getImageId()+".jpg");
            request.setAttachmentPath(UrlBuilder.getOriginalImageUrl(image.getImageId()));
            requests.add(request);
        }
        return requests;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled, so a cancelled picker, editor or camera result
        // changes nothing and is not forwarded to the pick dialog either.
        if(resultCode==RESULT_OK){
            if (4 == requestCode && data != null) {
                String result = data.getStringExtra("result_from_edit");
                if (!result.isEmpty()) {
                    birthDayText.setText(result);
                    // The picker's string is stored as a millisecond value parsed with the pattern
                    // yyyy-MM-dd, while the screen keeps the string itself.
                    updateRequest.setUserBirthday(DateUtils.parseToMillis(result,"yyyy-MM-dd"));
                }

            } else if (requestCode==101) {
                // An empty returned list clears the count text; three photos show "3张".
                photoList= (ArrayList<ImageVO>) data.getSerializableExtra("ADD_PHOTO");
                if(photoList==null||photoList.isEmpty()){
                    dataText.setText("");
                }else{
                    dataText.setText(photoList.size()+"张");
                }
            }else if(requestCode==102){
                nameText.setText(data.getStringExtra("RETURN_VALUE"));
                updateRequest.setUserName(data.getStringExtra("RETURN_VALUE"));
            }else if(requestCode==103){
                idText.setText(data.getStringExtra("RETURN_VALUE"));
                updateRequest.setUserIdentityCode(data.getStringExtra("RETURN_VALUE"));
            }else if(photoDialog!=null){
                photoDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public  PopupWindow createPopupWindow(View mPopupView, int widthSpec){
        // widthSpec is used as the popup's height, while the width always fills the parent.
        PopupWindow popupWindow = new PopupWindow(mPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, widthSpec, true);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup, or the back key, dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.view_change_animstyle);
        // 弹窗显示时调暗背景
        CommonUtils.setWindowAlpha(this, 0.3f);
        popupWindow.setOnDismissListener(new PopupDismissListener());
        popupWindow.update();
        return popupWindow;
    }

    /**
     * set bg's alapha when popupWindow will be dismissed.
     *
     *
     */
    private class PopupDismissListener implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            CommonUtils.setWindowAlpha(MemCertifyInfoActivity.this, 1.0f);
        }
    }

    /**
     *
     * 照片获取
     *
     * @param photoPath
     */
    @Override
    public void onPhotoPicked(final String photoPath) {
        // The pick dialog is closed first, even when the network check below then aborts without
        // uploading.
        if (photoDialog != null) {
            photoDialog.dismissAllowingStateLoss();
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.network_error));
            return;
        }

        // hideLoading is called in onError, onSuccess and onFinish, so the loading state is
        // cleared whichever callbacks the upload fires.
        ImageUtils.UploadCallback cb = new ImageUtils.UploadCallback() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String imageId) {
                hideLoading();

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A sample size of 1 decodes the local file at full resolution; the bitmap is then
                // rotated according to its EXIF orientation before being displayed.
                opt.inSampleSize = 1;
                // photoPath 是图片的路径
                Bitmap orgBitmap = BitmapFactory.decodeFile(photoPath, opt);
                Bitmap photoBitmap = ImageUtils.rotateBitmapByExif(photoPath, orgBitmap);
                photoImage.setVisibility(View.VISIBLE);
                photoImage.setImageBitmap(photoBitmap);
                photoHint.setVisibility(View.GONE);

                // The request stores the server-side avatar URL derived from the upload's image
                // id, not the local file path; validateForm treats an empty value here as no
                // photo.
                updateRequest.setAttachmentPath(UrlBuilder.getUserMobileMiddleAvatarUrl(imageId));
                updateRequest.setAttachmentName(imageId+".jpg");

            }

            @Override
            public void onError(String message) {
                hideLoading();
                showToast("上传失败");
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        };

        ImageUtils.uploadAvatarWithRandomId(new File(photoPath), cb);
    }

    @Override
    public void showLoading2(boolean cancel) {
        showLoading();
    }

    @Override
    public void hideLoading2(boolean force) {
        hideLoading();
    }

    @Override
    public void onDictSelected(int type, int position, CertifyInfoVo certifyInfoVo) {
        switch (type){
            case 4:
                //民族
                nationText.setText(certifyInfoVo.getDictName());
                updateRequest.setNationDict(certifyInfoVo.getDictCode());
                break;
            case 6:
                //政治面貌
                polityText.setText(certifyInfoVo.getDictName());
                updateRequest.setPoliticalStatusDict(certifyInfoVo.getDictCode());
                break;
            case 3:
                //性别
                sexText.setText(certifyInfoVo.getDictName());
                updateRequest.setUserSexDict(certifyInfoVo.getDictCode());
                break;
            case 10:
                //体制
                institutionText.setText(certifyInfoVo.getDictName());
                updateRequest.setSystemTypeDict(certifyInfoVo.getDictCode());

                break;
        }
        if(popupWindow!=null){
            popupWindow.dismiss();
        }

    }

    @UIEventHandler(UIEventType.WenLianRegistMsg)
    public void updateWenLianRegistMsg(final UIEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CertifyInfoVo userCert = (CertifyInfoVo) event.getData("cerify_info");
                if (event.getString("cerify_type").equals("palace")) {
                    // The label joins the parent title and the chosen name, so the title "A" with
                    // the name "B" shows "A-B".
                    birthPlaceText.setText(event.getString("cerify_title")+"-"+ userCert.getDictName());
                    updateRequest.setHometownDict(userCert.getDictCode());
                } else if(event.getString("cerify_type").equals("now_palace")){
                    addressText.setText(event.getString("cerify_title")+"-"+userCert.getDictName());
                    updateRequest.setCurrentAddressDict(userCert.getDictCode());
                } else if (event.getString("cerify_type").equals("job")) {
                    // When the job title and chosen name match, only one copy is shown: "A" and
                    // "A" display as "A", not "A-A".
                    if (TextUtils.equals(event.getString("cerify_title"), userCert.getDictName())) {
                        jobTitleText.setText(event.getString("cerify_title"));
                    } else {
                        jobTitleText.setText(event.getString("cerify_title")+ "-" + userCert.getDictName());
                    }
                    updateRequest.setTitleTypeDict(userCert.getDictCode());
                }

            }
        });
    }
}
