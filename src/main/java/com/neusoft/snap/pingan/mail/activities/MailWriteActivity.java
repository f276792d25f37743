/*
 * Runs the mail compose screen for a new mail, a reply-all or a forward, chosen by the mailType
 * extra. onCreate wires the views, builds the attachment strip and fills the page from the intent;
 * a reply-all also fetches the original mail's recipients. Camera shots, picked images and
 * online-disk files are queued in fileList as pending and counted in addedFileCount. postFileCheck
 * then drives fileHandler, which uploads pending entries one request at a time until
 * uploadedFileCount catches up. Upload responses return a mailId that later uploads and the send
 * or draft request reuse. The busy and uploading flags block sending while any request or upload
 * is still outstanding.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.MemberSelectCallback;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.onlinedisk.FileListCallback;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.pingan.mail.adapter.MailFileAdapter;
import com.neusoft.snap.pingan.mail.utils.MailUrls;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.HorizontalListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 撰写邮件页面
 */
public class MailWriteActivity extends NmafFragmentActivity implements View.OnClickListener{


    private View mView;
    private EditText receiverEdit;//收件人
    private EditText copyEdit;//抄送人
    private EditText titleEdit;//主题
    private EditText contentEdit;//邮件内容
    private HorizontalListView attachmentList;//附件列表
    private TextView senderView;

    /**
     * Mode values passed to openContactSelector and clearSelectedContacts to choose whether the
     * recipient or the cc list and buffers are updated.
     */
    private static int receiveMode = 1;//收件人
    private static int copyMode = 2;//抄送人

    //区分是 写信/还是全部回复/还是转发 0:是写信，1:全部回复，2:转发
    private int mailType = 0;

    /**
     * Each fileList entry carries a type (2 for a local image, 1 for an online-disk file), a
     * loading flag (1 pending upload, 0 saved on the server) and a reply-file marker.
     */
    private MailFileAdapter attachmentAdapter;
    /**
     * The adapter holds this same list, so changes made here show only after notifyDataSetChanged.
     * Upload callbacks address entries by index in this list.
     */
    private ArrayList<MailFileVo> fileList;

    //正在添加的文件的数量(需要等待文件成功保存到服务器) 如果文件没有上传完毕不能发送邮件
    private int addedFileCount = 0;
    //已经保存到服务器了的文件的数量
    private int uploadedFileCount = 0;
    //是否正在保存附件
    private boolean uploading = false;

    //保存草稿操作弹出框
    private PopupWindow draftPopup;
    private View popupView;

    //草稿邮件的id
    private String mailId = "";

    //被回复、转发的邮件的内容
    private ReceListVo mailVo = null;

    //邮件收件人集合
    private List<ContactsInfoVO> recipients = new ArrayList<>();
    /**
     * Built with a comma after every name, e.g. "A,B,". sendOrSaveMail drops the last character of
     * the receiver field to get toName.
     */
    private StringBuffer recipientNames = new StringBuffer();//收件人名字，逗号分割
    private StringBuffer recipientIds = new StringBuffer();//收件人id，逗号分割

    //邮件抄送人集合
    private List<ContactsInfoVO> ccContacts = new ArrayList<>();
    /**
     * Built the same way as recipientNames, with a trailing comma after each name.
     */
    private StringBuffer ccNames = new StringBuffer();//抄送人名字，逗号分割
    private StringBuffer ccIds = new StringBuffer();//抄送人id，逗号分割

    //邮件页面的主网页
    private WebView headWebView;//邮件头
    //邮件页面的副网页也就是邮件主体
    private WebView mainWebView;//邮件主体
    private LinearLayout fileContainer;//显示文件的外容器
    /**
     * Set while queryRecipients, sendOrSaveMail or an upload request is outstanding. fileHandler
     * starts no upload and the send button does nothing while it is true.
     */
    private boolean busy = false;//处于忙状态，需要等待

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initAttachmentList and loadIntentData, because both use the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_write);

        //初始化view
        mView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_mail_write, null);

        initView();
        initAttachmentList();

        //获取intent数据 设置到页面
        loadIntentData();

        // The popup only has to exist before the cancel button is tapped, so it is built last.
        initDraftPopup();
    }


    /**
     * 弹窗上添加监听
     */
    private void initDraftPopup(){
        popupView = getLayoutInflater().inflate(R.layout.pop_mail_save_draft, null);
        // The fourth argument makes the popup focusable, so it takes touches and the back key
        // while shown.
        draftPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Every dismissal, by a button or by touching outside, goes through this listener, which
        // removes the dimming.
        bindDismissListener(draftPopup);

        popupView.findViewById(R.id.pop_mail_save_draft_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving reuses the send request with emailType 1, so it posts to the draft URL.
                // On success its callback leaves the page through onBackPressed.
                sendOrSaveMail(1);
            }
        });

        popupView.findViewById(R.id.pop_mail_save_draft_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding first dismisses the popup, which undims the window, and then leaves
                // without any request.
                draftPopup.dismiss();
                onBackPressed();
            }
        });
    }

    private void bindDismissListener(PopupWindow pop) {
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDimmed(false);
            }
        });
    }

    /**
     * 设置背景
     * @param dimming
     */
    private void setWindowDimmed(boolean dimming) {
        // The alpha applies to the whole window: 0.4 dims it behind the popup and 1.0 restores it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (dimming) {
            params.alpha = 0.4f;
            getWindow().setAttributes(params);
        } else {
            params.alpha = 1.0f;
            getWindow().setAttributes(params);
        }
    }


    /**
     * 子布局的初始化创建
     */
    private void initView(){

        receiverEdit = (EditText) findViewById(R.id.activity_mail_write_rece);
        copyEdit = (EditText) findViewById(R.id.activity_mail_write_copy);
        titleEdit = (EditText) findViewById(R.id.activity_mail_write_theme);
        contentEdit = (EditText) findViewById(R.id.activity_mail_write_content);

        senderView = (TextView) findViewById(R.id.activity_mail_write_sender);

        //邮件头
        headWebView = (WebView) findViewById(R.id.activity_mail_write_head_webview);

        //邮件内容主体
        mainWebView = (WebView) findViewById(R.id.activity_mail_write_main_webview);

        attachmentList = (HorizontalListView) findViewById(R.id.activity_mail_write_file_lv);
        fileContainer = (LinearLayout) findViewById(R.id.activity_mail_write_show_file);

        // Both address fields are disabled for typing. Their text is set only from the contact
        // selector callback or the reply recipient lookup, so it tracks the name buffers.
        receiverEdit.setEnabled(false);
        copyEdit.setEnabled(false);

        // The sender shown is the signed-in user's name from the profile manager.
        senderView.setText(UserProfileManager.getInstance().getCurrentUser().getUserName());

        // Each of these buttons goes to the single onClick switch below.
        findViewById(R.id.activity_mail_write_cancel).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_send).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_rece_add).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_copy_add).setOnClickListener(this);

        findViewById(R.id.activity_mail_write_camera).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_photo).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_pan).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_camera).setOnClickListener(this);
    }


    /**
     * 附件列表布局的初始化  列表点击事件设置，列表添加数据
     */
    private void initAttachmentList(){
        fileList = new ArrayList<>();
        // The adapter gets the fileList reference itself, so it shows the same list the upload
        // code changes.
        attachmentAdapter = new MailFileAdapter(this, fileList, 0);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentAdapter.setOnFileDeleteListener(new MailFileAdapter.OnFileDeleteListener() {
            @Override
            public void delete(int i) {

                Log.e("点击删除文件的回调", i+"");

                // Local images (type 2) are removed through the server, and only when no upload is
                // running. Other entries are dropped from the list only.
                if (fileList.get(i).getType() == 2){
                    if (!uploading){
                        deleteAttachment(i);
                    }else{
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, "服务器忙,请稍后");
                    }
                }else{//其他文件只在本地列表中删除
                    // A pending entry is un-counted so the two counters can meet. For example,
                    // added 3 and uploaded 2: removing the pending one gives 2 equals 2 and clears
                    // uploading.
                    if (fileList.get(i).getLoading() == 1) {
                        addedFileCount--;
                        uploading = addedFileCount != uploadedFileCount;
                    }
                    fileList.remove(i);
                    attachmentAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * 获取页面传递的数据，用来设置到这个页面上
     */
    private void loadIntentData(){

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the extra is absent, which is the new-mail case.
        mailType = bundle.getInt("mailType");

        String mailForwardHTML = bundle.getString("html");

        // Values above 0 are reply-all (1) and forward (2). Both need the original mail passed as
        // "vo".
        if(mailType > 0){//回复或转发

            mailVo = (ReceListVo) bundle.getSerializable("vo");
            headWebView.setVisibility(View.VISIBLE);
            mainWebView.setVisibility(View.VISIBLE);

            configureWebView(headWebView);
            configureWebView(mainWebView);

            // Only reply-all looks up recipients. A forward starts with empty recipient and cc
            // lists.
            if(mailType == 1){//如果是回复操作，就需要查询收件人，抄送人信息
                queryRecipients();
            }

            titleEdit.setText(mailVo.getTitle());
            contentEdit.setText(mailVo.getContent());

            // Both views load their HTML with a null base URL. The header comes from the original
            // mail and the body comes from the "html" extra.
            headWebView.loadDataWithBaseURL(null, mailVo.getHeaderHtml(), "text/html", "UTF-8", null);
            mainWebView.loadDataWithBaseURL(null, mailForwardHTML, "text/html", "UTF-8", null);

            // The original mail's attachments come in the "list" extra and are shown together with
            // any new ones. sendOrSaveMail later sends the ids of the old ones as attIds.
            if(mailVo.getHasAttachment()){
                //如果是回复或者转发、 也需要处理邮件相关附件、包括其他和网盘里的
                ArrayList<MailFileVo> replyFileList = bundle.getParcelableArrayList("list");

                Log.e("获取的文件数据", replyFileList.get(0).getTitle() + "   " + replyFileList.get(0).getType() );

                //设置附件显示
                showFileContainer();

                fileList.addAll(replyFileList);
                attachmentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * WebView的设置
     * @param webView
     */
    private void configureWebView(WebView webView){

        WebSettings webSettings = webView.getSettings();

        // 邮件内容只作为网页显示，不执行javaScript
        webSettings.setJavaScriptEnabled(false);
        // 设置缓存
        webSettings.setAppCacheEnabled(true);
        //设置编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //支持缩放
        webSettings.setSupportZoom(true);
        // Zoom controls are turned on only when the SDK level is above 11.
        if(Build.VERSION.SDK_INT > 11) {//显示缩放控件
            webSettings.setDisplayZoomControls(true);
        }

        //启用DOM存储
        webSettings.setDomStorageEnabled(true);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // Page start and finish drive the activity's loading indicator, so each page load shows it
        // until the page is done.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            // cancel stops the load when a certificate error is reported, so such a page is never
            // shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            // Returning true after loading the URL here keeps tapped links inside this WebView
            // instead of handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_mail_write_cancel:
                // The tapped button anchors the popup to this window. The dimming is
                // undone by the dismiss listener.
                draftPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                setWindowDimmed(true);
                break;

            // The checks run in this order: receiver, title, content, then pending uploads. A busy
            // state is ignored with no message.
            case R.id.activity_mail_write_send:

                // The receiver field is only ever filled with names, so a non-empty field means at
                // least one recipient was chosen or found.
                if (receiverEdit.getText().toString().length() > 0){

                    if(titleEdit.getText().toString().length() > 0){

                        if (contentEdit.getText().toString().length() > 0){
                            //需要等待文件上传
                            if(!uploading){
                                if(!busy){

                                    sendOrSaveMail(0);
                                }
                            }else{
                                ToastUtils.showToastOnUiThread(MailWriteActivity.this, "请稍后，图片正在上传");
                            }
                        }else{
                            ToastUtils.showToastOnUiThread(MailWriteActivity.this, "邮件内容不能为空");
                        }
                    }else{
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, "邮件主题不能为空");
                    }
                }else{
                    ToastUtils.showToastOnUiThread(MailWriteActivity.this, "收件人不能为空");
                }

                break;

            case R.id.activity_mail_write_rece_add://选择收件人
                openContactSelector(receiveMode);
                break;

            case R.id.activity_mail_write_copy_add://选择抄送人
                openContactSelector(copyMode);
                break;

            case R.id.activity_mail_write_camera:
                openCamera();
                break;
            case R.id.activity_mail_write_photo:
                openImageSelector();
                break;

            case R.id.activity_mail_write_pan:

                // Opens the online disk in send mode at its root folder, id "0", so the chosen
                // files return through the callback below.
                Intent intent = new Intent();
                intent.setClass(this, OnlineDiskActivity.class);
                intent.putExtra(PanHelper.PAN_SEND_MODE, true);//作为邮件发送附件选取的入口
                intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                intent.putExtra(PanHelper.CURRENT_PATH_NAME, "网盘");
                // The callback is registered on PanHelper before the disk activity starts. It
                // receives the chosen files and the disk activities to close.
                PanHelper.setCallback(new FileListCallback() {
                    @Override
                    public void deliverResults(List<FileVO> panFiles, List<Activity> activities) {

                        Log.e("网盘返回的数据长度", panFiles.size()+"");
                        for (FileVO vo : panFiles) {
                            //拿到vo  就要处理vo  放在附件列表上做为是那个附件

                            vo.setPath("0");
                            Log.e("网盘返回的数据", "id："+vo.getId());
                            MailFileVo mailFileVo = new MailFileVo();
                            mailFileVo.setId(vo.getId());
                            mailFileVo.setTitle(vo.getName());
                            // The entry is queued as a pending online-disk file (type 1, loading
                            // 1). uploadPanFile later sends its metadata rather than file bytes.
                            mailFileVo.setLoading(1);//正在保存到服务器
                            mailFileVo.setType(1);//网盘文件
                            mailFileVo.setAttSize(vo.getSizeInBytes());
                            mailFileVo.setAttType(vo.getType());
                            mailFileVo.setSource("pan");
                            // panUrl is the online-disk download address built from the base URL
                            // plus the file id.
                            mailFileVo.setPanUrl(UrlBuilder.getPfileUrl()+"download?id="+vo.getId());

                            mailFileVo.setSource("pan");
                            // A new mail uses the mailId known now, which stays empty until an
                            // upload returns one. A reply or forward uses the original mail's id.
                            if(mailType == 0){
                                mailFileVo.setMailId(mailId);
                            }else{
                                mailFileVo.setMailId(mailVo.getMailId());
                            }

                            //区分是否属于回复的旧文件
                            mailFileVo.setReplyFile(MailDetailActivity.REPLY_FILE_NEW);

                            fileList.add(mailFileVo);
                            attachmentAdapter.notifyDataSetChanged();

                            // Each file is counted and checked as it is added. Extra checks are
                            // harmless because fileHandler only acts on unequal counts.
                            addedFileCount++;
                            showFileContainer();
                            postFileCheck();
                        }
                        // The online-disk screens are closed once every file is queued.
                        PanHelper.finishActivities(activities);
                    }
                });
                startActivity(intent);
                break;

        }
    }

    private void showFileContainer(){
        // The attachment container stays hidden until the first attachment appears.
        if (fileContainer.getVisibility() == View.GONE){
            fileContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开相机，拍摄的照片作为待上传附件
     */
    public void openCamera() {
        //1.启动系统相机
        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建文件夹
        File PHOTO_DIR = StoragePaths.getPhotoDir();
        // The photo is named from the current time in milliseconds and placed in the photo
        // directory.
        File mCurrentPhotoFile = new File(PHOTO_DIR, String.valueOf(System.currentTimeMillis()) + ".jpg");
        String path = mCurrentPhotoFile.getPath();

        // The entry is appended before the camera returns. It is counted only on RESULT_OK
        // (request code 3), and onActivityResult removes the last entry otherwise.
        MailFileVo mailFileVo = new MailFileVo();
        mailFileVo.setUrl(path);
        mailFileVo.setType(2);
        mailFileVo.setLoading(1);//正在保存到服务器

        //区分是否属于回复的旧文件
        mailFileVo.setReplyFile(MailDetailActivity.REPLY_FILE_NEW);
        fileList.add(fileList.size(), mailFileVo);

        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        // Request code 3 is what onActivityResult matches to tell camera results from image-picker
        // results.
        startActivityForResult(intent_photo, 3);
    }

    /**
     * 打开图片选择界面
     */
    public void openImageSelector() {
        ImageSelectorActivity.a(MailWriteActivity.this,
                9, 1,
                true, false,
                true,
                false);
    }



    /**
     * 邮件回复/转发——需要查询收件人
     */
    private void queryRecipients(){
        // busy holds back uploads and sending until the lookup ends, whether it succeeds or fails.
        busy = true;
        RequestParams params = new RequestParams();
        params.put("mailId", mailVo.getMailId());

        HttpRequestUtils.sendAbsoluteRequest(MailUrls.mailUserListUrl, params, new JsonResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                Log.e("查询邮件收件人抄送人信息:", conversation.toString());

                try {
                    // A zero retcode means success. Any other value shows the server's retmsg.
                    if(MailUrls.isZeroValue(conversation.getString("retcode"))){

                        if(conversation.getInt("totalNum") > 0){

                            List<ContactsInfoVO> tempList = new ArrayList<>();
                            JSONArray users = conversation.getJSONArray("data");
                            for(int i=0; i<users.length(); i++){
                                JSONObject user = users.getJSONObject(i);
                                ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                contactsInfoVO.setTargetId(user.getString("userId"));
                                contactsInfoVO.setName(user.getString("name"));
                                contactsInfoVO.setEmail(user.getString("email"));
                                tempList.add(contactsInfoVO);
                            }

                            // Reply-all recipients are the original sender plus the original To
                            // list. For example, from "u1" and to "u2,u3" split into
                            // ["u1","u2","u3"].
                            String[] receiverIds = (mailVo.getFromUserId()+","+mailVo.getToUserId()).split(",");
                            String[] ccIdsData = mailVo.getCcUserId().split(",");

                            Log.e("收件人,抄送人"+receiverIds.length+" "+ccIdsData.length, "   收件人："+mailVo.getFromUserId()+","+mailVo.getToUserId()
                                            +"  抄送人:"+mailVo.getCcUserId());

                            // Each returned user lands in at most one list. A user found in both
                            // To and Cc is matched as a recipient first, and the cc search is
                            // skipped.
                            for (int i=0; i<tempList.size(); i++) {
                                boolean isRecipient = true;

                                Log.e("list位置："+i, tempList.get(i).getTargetId());

                                if(receiverIds.length > 0){
                                    for (int j=0; j<receiverIds.length; j++) {
                                        if(tempList.get(i).getTargetId().equals(receiverIds[j])){
                                            Log.e("收件人位置："+j, receiverIds[j]);

                                            isRecipient = false;
                                            recipients.add(tempList.get(i));
                                            recipientNames.append(tempList.get(i).getName()+",");
                                            recipientIds.append(tempList.get(i).getTargetId()+",");
                                            break;
                                        }
                                    }
                                }


                                if(isRecipient && ccIdsData.length > 0) {//收件人为否

                                    for(int j=0; j<ccIdsData.length; j++) {

                                        if(tempList.get(i).getTargetId().equals(ccIdsData[j])){
                                            Log.e("抄送人位置："+j, ccIdsData[j]);

                                            ccContacts.add(tempList.get(i));
                                            ccNames.append(tempList.get(i).getName()+",");
                                            ccIds.append(tempList.get(i).getTargetId()+",");
                                            break;
                                        }
                                    }
                                }
                            }


                            // The fields show the comma-terminated name buffers, the same format
                            // the contact selector produces.
                            receiverEdit.setText(recipientNames.toString());
                            copyEdit.setText(ccNames.toString());

                            Log.e("收件人,抄送人邮箱", recipients.size()+"  "+ccContacts.size());
                        }
                    }else {
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, conversation.getString("retmsg"));
                    }

                    // Releasing busy and posting a check lets any attachments queued during the
                    // lookup start uploading.
                    busy = false;
                    postFileCheck();
                }catch (JSONException e) {
                    ToastUtils.showToastOnUiThread(MailWriteActivity.this, "后台异常");
                    busy = false;
                    postFileCheck();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                // A failed lookup also releases busy and posts a check, so pending uploads are not
                // left stuck.
                busy = false;
                postFileCheck();
            }
        });
    }


    /**
     * 发送邮件
     * @param emailType 邮件类型分为2种 1是草稿箱，0是发送邮件
     */
    private void sendOrSaveMail(final int emailType){
        Log.e("发送邮件", mailType + "");
        // busy stays set until the response arrives, or until the email check below fails.
        busy = true;
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getUserId2());

        // A reply or forward sends the original mailId and its header HTML as contentRel.
        if(mailType > 0){//回复或转发

            //回复/转发需要传原始的mailId
            params.put("mailId", mailVo.getMailId());
            params.put("contentRel", mailVo.getHeaderHtml());

            //如果邮件是回复或者转发、附件来源也可能是原来的邮件附件
            if(mailVo.getHasAttachment()){
                StringBuffer fileIds = new StringBuffer();

                for (int j = 0; j < fileList.size(); j++) {
                    if (fileList.get(j).getReplyFile() == MailDetailActivity.REPLY_FILE_OLD) {
                        fileIds.append(fileList.get(j).getId() + ",");
                    }
                }

                params.put("attIds", fileIds.toString());
            }
        }else{//写信需要传的草稿也给mailId
            // A new mail sends the mailId from the last upload response, or the initial empty
            // string if nothing was uploaded.
            params.put("mailId", mailId);
        }

        String toNames = receiverEdit.getText().toString().trim();
        if(!TextUtils.isEmpty(toNames)){
            // The last character removed is the trailing comma from the name buffer, e.g. "A,B,"
            // becomes "A,B".
            params.put("toName", toNames.substring(0, toNames.length()-1));
        }

        StringBuffer toMail = new StringBuffer();

        // The loop stops at the first recipient without an email, names that user in a toast and
        // sends nothing.
        boolean canSend = true;//判断是否所有的收件人都有邮箱地址 只要有1个人没有邮箱，都不能发送邮件
        for (int i = 0; i < recipients.size(); i++) {

            if (TextUtils.isEmpty(recipients.get(i).getEmail())) {
                ToastUtils.showToastOnUiThread(this, "对不起,"+ recipients.get(i).getUserName()+"邮箱数据缺失，无法发送");
                canSend = false;
                break;
            }

            // Addresses are joined without a trailing comma, e.g. "a@x,b@y".
            if (toMail.length() > 0) {
                toMail.append(",");
            }
            toMail.append(recipients.get(i).getEmail());
        }

        if(canSend){
            params.put("toMail", toMail.toString());

            if(copyEdit.getText().toString().trim().length() > 0){
                // The cc field text is sent as shown, including its trailing comma, while ccMail
                // is joined like toMail.
                params.put("ccName", copyEdit.getText().toString().trim());

                StringBuffer ccMail = new StringBuffer();
                for (int i = 0; i < ccContacts.size(); i++) {
                    if (ccMail.length() > 0) {
                        ccMail.append(",");
                    }
                    ccMail.append(ccContacts.get(i).getEmail());
                }
                params.put("ccMail", ccMail.toString());
            }

            // The title is added only when not blank. The content is always sent, even if empty
            // after trimming.
            if(titleEdit.getText().toString().trim().length() > 0){
                params.put("title", titleEdit.getText().toString().trim());
            }

            params.put("content", contentEdit.getText().toString().trim());

            String requestUrl = MailUrls.sendMailUrl;
            // emailType 1 comes from the draft popup and selects the draft URL. 0 comes from the
            // send button.
            if(emailType == 1){
                requestUrl = MailUrls.saveDraftUrl;
            }

            Log.e("发送或者保存邮件",requestUrl+"   "+params.toString());

            //加载框不可取消
            showLoadingCanNotCelable();
            // The loading dialog is hidden only on the failure paths. On success the page is left
            // through onBackPressed.
            HttpRequestUtils.sendAbsoluteRequest(requestUrl, params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject conversation) {
                    super.onSuccess(statusCode, conversation);
                    Log.e("发送邮件返回的数据:", conversation.toString());
                    busy = false;

                    try {
                        if(MailUrls.isZeroValue(conversation.getString("retcode"))){
                            if(emailType == 0){
                                ToastUtils.showToastOnUiThread(MailWriteActivity.this, "邮件发送成功");
                            }else{
                                ToastUtils.showToastOnUiThread(MailWriteActivity.this, "邮件保存成功");
                            }

                            onBackPressed();
                        }else {
                            ToastUtils.showToastOnUiThread(MailWriteActivity.this, conversation.getString("retmsg"));
                            dismissLoadingOnUi();
                        }
                    }catch (JSONException e) {
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, "后台异常");
                        dismissLoadingOnUi();
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    super.onFailure(e, errorResponse);
                    busy = false;
                    if(emailType == 0){
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, "邮件发送失败");
                    }else{
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, "邮件保存失败");
                    }

                    dismissLoadingOnUi();
                }
            });
        }else{
            // The email check failed before any request, so busy is released here.
            busy = false;//不能发送就解除忙状态
        }
    }


    /**
     * 上传附件
     * @param filePath 文件路径  支持图片和相机的上传
     */
    private void uploadLocalFile(final String filePath, final int position){

        // busy is set before the request so the current fileHandler pass starts no other upload.
        busy = true;
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getUserId2());

        if(mailType > 0){
            params.put("mailId", mailVo.getMailId());
        }else{
            // A new mail passes the mailId from the previous upload, so every attachment lands on
            // the same server mail.
            params.put("mailId", mailId);
        }

        try {
            // RequestParams.put with a File throws FileNotFoundException when the path cannot be
            // opened.
            params.put("file", new File(filePath));
        } catch (FileNotFoundException e) {
            ToastUtils.showToastOnUiThread(this, "图片无法找到");
            return;
        }


        Log.e("上传附件", MailUrls.uploadAttachmentUrl+"   "+filePath);

        HttpRequestUtils.sendAbsoluteRequest(MailUrls.uploadAttachmentUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                Log.e("发送图片返回的数据:", conversation.toString());

                try {
                    // This endpoint reports with "code" and "msg" rather than the "retcode" and
                    // "retmsg" the other requests read.
                    if(MailUrls.isZeroValue(conversation.getString("code"))){
                        // The returned mailId replaces the stored one. Later uploads and the send
                        // or draft request then refer to this mail.
                        mailId = conversation.getString("mailId");

                        //标记为已保存到服务器，并记录附件id
                        fileList.get(position).setLoading(0);
                        fileList.get(position).setId(conversation.getString("attId"));

                        // When this reaches addedFileCount, the next check clears uploading and
                        // sending is allowed.
                        uploadedFileCount++;
                    }else {
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, conversation.getString("msg"));
                    }

                    // On a non-zero code the entry stays pending, so the check posted here starts
                    // it again along with the next pending entries.
                    busy = false;
                    postFileCheck();
                }catch (JSONException e) {
                    ToastUtils.showToastOnUiThread(MailWriteActivity.this, "后台异常");
                    busy = false;
                    postFileCheck();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                busy = false;
                postFileCheck();
            }
        });
    }

    /**
     * 网盘文件上传
     */
    private void uploadPanFile(final int position, MailFileVo vo){

        busy = true;
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getUserId2());
        // Pan files send their title, type, size and panUrl instead of file bytes. mailId is
        // taken at upload time, as for local files.
        params.put("mailId", mailType > 0 ? mailVo.getMailId() : mailId);
        params.put("fileFullName", vo.getTitle());
        params.put("fileType", vo.getAttType());
        params.put("panUrl", vo.getPanUrl());
        params.put("size", vo.getAttSize());


        Log.e("上传网盘附件", MailUrls.uploadPanUrl+"   "+params);

        HttpRequestUtils.sendAbsoluteRequest(MailUrls.uploadPanUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                Log.e("上传网盘附件返回的数据:", conversation.toString());

                try {
                    if(MailUrls.isZeroValue(conversation.getString("code"))){
                        // As with local uploads, the server's mailId is kept for later uploads and
                        // the send.
                        mailId = conversation.getString("mailId");
                        //标记为已保存到服务器，并记录附件id
                        fileList.get(position).setLoading(0);
                        fileList.get(position).setId(conversation.getString("attId"));

                        uploadedFileCount++;
                        // A second check is posted after the one below. fileHandler compares the
                        // counts on each, so extra checks change nothing once they are equal.
                        postFileCheck();
                    }else {
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, conversation.getString("msg"));
                    }

                    busy = false;
                    postFileCheck();
                }catch (JSONException e) {
                    ToastUtils.showToastOnUiThread(MailWriteActivity.this, "后台异常");
                    busy = false;
                    postFileCheck();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                Log.e("网盘文件上传失败", errorResponse.toString());
                busy = false;
                postFileCheck();
            }
        });
    }

    /**
     * 删除附件
     * @param position
     */
    private void deleteAttachment(final int position){
        RequestParams params = new RequestParams();
        // The server deletes by the attId stored when the upload succeeded.
        params.put("attIds", fileList.get(position).getId());


        Log.e("删除附件", MailUrls.deleteAttachmentUrl);

        HttpRequestUtils.sendAbsoluteRequest(MailUrls.deleteAttachmentUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                Log.e("删除图片返回的数据:", conversation.toString());


                try {
                    if(MailUrls.isZeroValue(conversation.getString("retcode"))){
                        // The entry is removed only after the server confirms. Both counters drop
                        // by one, so their difference and the uploading state are unchanged.
                        fileList.remove(position);
                        attachmentAdapter.notifyDataSetChanged();
                        addedFileCount--;
                        uploadedFileCount--;
                    }else {
                        ToastUtils.showToastOnUiThread(MailWriteActivity.this, conversation.getString("retmsg"));
                    }

                }catch (JSONException e) {
                    ToastUtils.showToastOnUiThread(MailWriteActivity.this, "后台异常,删除失败");
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                ToastUtils.showToastOnUiThread(MailWriteActivity.this, "删除失败,请重试");
            }
        });
    }


    //隐藏加载状态框
    private void dismissLoadingOnUi(){
        // The hide runs on the UI thread and is skipped if the activity is already finishing, e.g.
        // after a successful send.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //如果当前activity已经finish，就不再hide加载框
                if(!isFinishing()){
                    hideLoading();
                }
            }
        });
    }

    /**
     * 选择接收人
     */
    private void openContactSelector(final int mode) {

        // The list for this mode is published to SnapApplication, then read back below to build
        // the ids the selector should exclude.
        if (mode == receiveMode) {//收件人
            SnapApplication.setContacts(recipients);
        } else {//抄送人
            SnapApplication.setContacts(ccContacts);
        }

        Intent intent = new Intent();
        intent.setClass(this, SelectMembersActivity.class);
        if (mode == receiveMode) {
            intent.putExtra("myTitle", "选择收件人");
        } else {
            intent.putExtra("myTitle", "选择抄送人");
        }

        List<ContactsInfoVO> contactsImContect = SnapApplication.getContacts();
        ArrayList<String> excludeUserIds = new ArrayList<>();
        if (contactsImContect != null) {
            for (ContactsInfoVO selectedVO : contactsImContect) {
                excludeUserIds.add(selectedVO.getUserId());
            }
        }

        //剔除我自己
        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        SelectHelper.setListener(new MemberSelectCallback() {

            @Override
            public void onMembersSelected(final List<SelectBaseVO> selectedContacts, List<Activity> acts) {

                Log.e("选择联系人页面", "点击“保存”按钮后的回调:" + selectedContacts.size());

                // The list and buffers for this mode are cleared first, so a selection replaces
                // the earlier one rather than adding to it.
                clearSelectedContacts(mode);

                if (mode == receiveMode) {

                    // The selected items are cast to ContactsInfoVO in bulk, so the selector must
                    // return that type.
                    recipients.addAll((List<ContactsInfoVO>)(List<?>)selectedContacts);

                    // Ids and names are appended with a trailing comma each, giving the format
                    // sendOrSaveMail expects.
                    for (int i = 0; i < recipients.size(); i++) {
                        recipientIds.append(recipients.get(i).getUserId()+",");
                        recipientNames.append(recipients.get(i).getUserName()+",");
                    }

                    receiverEdit.setText(recipientNames.toString());
                } else {
                    ccContacts.addAll((List<ContactsInfoVO>)(List<?>)selectedContacts);

                    for (int i = 0; i < ccContacts.size(); i++) {
                        ccIds.append(ccContacts.get(i).getUserId()+",");
                        ccNames.append(ccContacts.get(i).getUserName()+",");
                    }

                    copyEdit.setText(ccNames.toString());
                }

                // The selector's activities are removed and finished once the choice is applied.
                removeActivities(acts);
                finishActivities(acts);
            }
        });
        startActivity(intent);
    }

    /**
     * The handler is created with the activity on the main thread, so checks run there, one
     * message at a time.
     */
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 1){

                // Nothing happens until at least one attachment has been counted.
                if(addedFileCount > 0 ){
                    if(addedFileCount != uploadedFileCount) {

                        //只上传还没有保存到服务器的文件
                        for (int i=0; i<fileList.size(); i++) {

                            MailFileVo vo = fileList.get(i);
                            // Local images upload by path. Any other pending entry is sent as an
                            // online-disk file.
                            if(vo.getType() == 2){//2 手机里的图片，需要上传
                                if (vo.getLoading() == 1) {
                                    // uploading is set even when busy, so sending stays blocked
                                    // while pending entries wait.
                                    uploading = true;
                                    // The first upload started sets busy, so the rest of this pass
                                    // skips the other pending entries. Each upload's callback
                                    // posts the next check.
                                    if(!busy){
                                        uploadLocalFile(fileList.get(i).getUrl(), i);
                                    }
                                }
                            }else if (vo.getLoading() == 1) {//1是网盘文件
                                uploading = true;
                                if(!busy){
                                    uploadPanFile(i, vo);
                                }
                            }
                        }
                    }else{
                        // Equal counts, e.g. 2 added and 2 uploaded, clear uploading and let the
                        // send go ahead.
                        uploading = false;
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("方法回调", "resultCode:"+resultCode);

        // REQUEST_IMAGE is the image selector's result and 3 is the camera's (set in openCamera);
        // the two results carry different data.
        if (resultCode == RESULT_OK) {//图片选择和相机的返回值不一样，需要区分处理
            switch (requestCode) {
                case ImageSelectorActivity.REQUEST_IMAGE://照片的返回值
                    showFileContainer();
                    Log.e("相册回调成功", requestCode + "");

                    // OUTPUT_LIST holds file paths. Each path becomes a type 2 entry with loading
                    // 1, appended at the end. addedFileCount then rises by the number picked, so 2
                    // pending plus 3 picked gives 5.
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.OUTPUT_LIST);

                    if (images != null && images.size() > 0) {

                        for (String path : images) {
                            Map<String,Object> item = new HashMap<>();

                            MailFileVo mailFileVo = new MailFileVo();
                            mailFileVo.setUrl(path);
                            mailFileVo.setType(2);
                            mailFileVo.setLoading(1);//正在保存到服务器

                            //区分是否属于回复的旧文件
                            mailFileVo.setReplyFile(MailDetailActivity.REPLY_FILE_NEW);
                            fileList.add(fileList.size(), mailFileVo);//添加到待上传集合中
                        }

                        attachmentAdapter.notifyDataSetChanged();
                        //计入待上传的文件数量
                        addedFileCount = addedFileCount + images.size();

                        postFileCheck();
                    }
                    break;
                // The camera entry was already appended by openCamera. Here it is shown and
                // counted so the check uploads it.
                case 3://相机的返回值
                    Log.e("相机回调成功", requestCode + "");
                    showFileContainer();
                    attachmentAdapter.notifyDataSetChanged();
                    //计入待上传的文件数量
                    addedFileCount++;
                    postFileCheck();
                    break;
            }
        } else if (requestCode == 3) {
            Log.e("相机回调失败", requestCode + "");
            if (fileList.size() > 0) {
                fileList.remove(fileList.size() - 1);
            }
        }
    }


    /**
     * 发送消息，检测完毕的文件需要发送请求 用来上传文件到服务器
     */
    private void postFileCheck(){
        // Sending a message instead of calling the handler directly makes the check run after the
        // current callback returns.
        Message message = fileHandler.obtainMessage();
        message.what = 1;
        fileHandler.sendMessage(message);
    }

    /**
     * 清空选择的用户数据
     * @param mode
     */
    private void clearSelectedContacts(int mode) {

        // The buffers are emptied only when they hold names. The id buffer is cleared along with
        // its name buffer.
        if (mode == receiveMode) {//收件人
            recipients.clear();
            if( recipientNames.length() > 0){
                recipientNames.delete(0,recipientNames.length());
                recipientIds.delete(0,recipientIds.length());
            }
        } else if(mode == copyMode) {//抄送人
            ccContacts.clear();
            if( ccNames.length() > 0){
                ccNames.delete(0,ccNames.length());
                ccIds.delete(0,ccIds.length());
            }
        }
    }
}
