/*
 * Full-screen, swipeable viewer for a list of images, with one ImageDetailFragment per page.
 * initData sets the image list, the start page and per-image original-image flags. These come from
 * intent extras or, for images opened from a chat, from all image messages of that conversation in
 * the local database. initView then builds the pager. The adapter reads the shared messages,
 * originalImageArray and gson fields to tell each page whether its image was sent by the current
 * user and which message it belongs to.
 */
package com.neusoft.snap.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalteto.cflac.R;
import com.c.a.b;
import com.google.gson.Gson;
import com.neusoft.libuicustom.HackyViewPager;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.fragments.ImageDetailFragment;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.vo.MessageVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示大图的Activity
 */
public class ImagePagerActivity extends NmafFragmentActivity {

    private String[] imageUrls = new String[0];
    private int[] originalImageArray;
    private HackyViewPager viewPager;
    private int position;
    //设置是否需要处理消息
    private boolean imageFromChat = false;
    private ArrayList<MessageVO> messages;

    private String targetId;
    private String messageType;
    private String mUrl;

    //Gson对象
    private Gson gson;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Below KITKAT the bottom UI is hidden here and hidden again in each onResume.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            //4.4以下版本
            hideBottomUIMenu();
        }else{
            //4.4-5.0版本以上
            b.a(getActivity(), 0);
        }

        setContentView(R.layout.activity_image_pager);

        initData(savedInstanceState);

        initView();

    }

    private void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.hasExtra("ORINAL_IMAGE_ARRAY")) {
            originalImageArray = intent.getIntArrayExtra("ORINAL_IMAGE_ARRAY");
        }

        if (intent.hasExtra("MESSAGE_INFO")) {
            messages = intent.getParcelableArrayListExtra("MESSAGE_INFO");
        }

        if (intent.hasExtra("image_from_chat")) {
            imageFromChat = intent.getBooleanExtra("image_from_chat", false);
            targetId = intent.getStringExtra("targetId");
            messageType = intent.getStringExtra("messageType");
            mUrl = intent.getStringExtra("image_url");
        }

        // These are read unconditionally. In chat mode they are replaced below; otherwise they
        // come straight from the caller. A missing image_urls extra leaves imageUrls null, which
        // getCount treats as zero pages.
        imageUrls = intent.getStringArrayExtra("image_urls");
        position = intent.getIntExtra("position", 0);

        if(imageFromChat){
            String shouldChatWho = MessageUtils.resolveUserChatKey(targetId, messageType);

            //查询文件集合
            messages = (ArrayList<MessageVO>) SnapDBManager
                    .getInstance(SnapApplication.getInstance()).queryMessagesByBodyType(shouldChatWho, messageType, "image");

            List<ReceivedMessageBodyBean> bodyBeanList = MessageUtils.parseMessageVOs(messages);

            // With no parsed image bodies the method returns early. That keeps the intent's urls
            // and position and skips everything below, including the saved-state restore.
            if(bodyBeanList == null || bodyBeanList.isEmpty()){
                return;
            }

            //解析文件
            List<String> imageList = MessageUtils.resolveFilePaths(bodyBeanList);
            // The start page is the tapped image's place in the conversation. For example, with
            // paths [a, b, c] and image_url b, position becomes 1; a url not in the list gives -1.
            position = imageList.indexOf(mUrl);
            imageUrls = (imageList.toArray(new String[imageList.size()]));

            //解析是否有原图标记
            originalImageArray = MessageUtils.getHaveOriginalFlags(bodyBeanList);

        }

        // A saved page index wins over both sources, so recreation returns to the page the user
        // had swiped to.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("STATE_POSITION");
        }

        gson = new Gson();

    }

    @Override
    protected void onSaveInstanceState( Bundle outState) {
        // Stores the page currently shown, which initData reads back as STATE_POSITION on
        // recreation.
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    public void initView(){
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);

        //set viewpager位置
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            //4.4以下版本
            hideBottomUIMenu();
        }
    }

    /**
     * FragmentStatePagerAdapter keeps fragments only for pages near the current one and rebuilds
     * the others on demand through getItem.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        String[] fileList;

        ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];

            boolean isFromMineMessage = false;

            // Message i is taken to belong to page i. A failed lookup or body parse only leaves
            // isFromMineMessage false.
            if(messages != null){

                try {
                    MessageVO messageVO = messages.get(position);
                    ReceivedMessageBodyBean bean = gson.fromJson(messageVO.getBody(), ReceivedMessageBodyBean.class);
                    String sender = bean.getSender();
                    isFromMineMessage = TextUtils.equals(sender,
                            UserProfileManager.getInstance().getUserId2());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // A missing or too-short flag array gives flag 0, e.g. two flags and position 3 yield
            // 0. securityChat is read from the intent for every page.
            ImageDetailFragment imageDetailFragment = ImageDetailFragment.newInstance(url,
                    originalImageArray != null && originalImageArray.length > position? originalImageArray[position] : 0,
                    isFromMineMessage, getIntent().getBooleanExtra("securityChat", false));

            // Pages beyond the end of messages get no message attached.
            if(messages != null && messages.size() > position){
                imageDetailFragment.setMessage(messages.get(position));
            }

            return imageDetailFragment;
        }
    }
}
