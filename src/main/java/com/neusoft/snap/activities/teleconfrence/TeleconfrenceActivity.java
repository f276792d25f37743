/*
 * Screen where the current user, shown as host, builds a member list for a voice or video
 * conference and starts it. The chosen members live in the application-wide list from
 * SnapApplication: onCreate empties it, the add tile's selection callback appends to it, and
 * tapping a member tile removes from it. Each change rebuilds the grid through setMembers on a
 * background thread. Starting posts the channel id, comma-joined member ids and type to the
 * conference-create endpoint, then closes this screen and opens ChannelActivity. The launching
 * intent must carry the type extra, since initView and onClick call equals on it directly.
 */
package com.neusoft.snap.activities.teleconfrence;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.MemberSelectCallback;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.slidingmenu.SlidingMenuHelper;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose：发起电话会议的Activity
 */

public class TeleconfrenceActivity extends NmafFragmentActivity implements View.OnClickListener {



    ImageLoader imageLoader;
    /**
     * Shared by the grid tiles and the host avatar. It is built in onCreate after initView, which
     * works because the grid callback reads the field only when a tile loads.
     */
    private DisplayImageOptions displayOptions;

    SnapIconTextGridView memberGrid;
    CircleImageView avatarView;   //主持人头像
    TextView creatorNameView;   //主持人姓名

    TextView tipView;
    SnapColorButton startButton;
    RelativeLayout startLayout;

   private String type;    //语音视频电话会议判别字段

    private final List<SnapIconTextGridView.GridItem> gridItems = new ArrayList();
    /**
     * Caps how many member tiles setMembers builds. The add tile is appended beyond this limit, so
     * the grid holds at most 101 items.
     */
    final int maxMembers = 100;

    private List<ContactsInfoVO> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tele_confrence);
        //判断是语音还是视频电话会议
        type = getIntent().getStringExtra("type");

        // Starts each visit with no selected members; the add tile's exclude list and onClick both
        // read this shared list.
        SnapApplication.getContacts().clear();

        initView();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The members field is still its empty initial list, so the first grid shows only the add
        // tile.
        setMembers(members);
        // Runs after displayOptions is built because the avatar request passes those options.
        loadHostAvatar();
    }

    private void initView(){
        avatarView = (CircleImageView) findViewById(R.id.teleConfrenceAvatar);
        creatorNameView = (TextView) findViewById(R.id.tvCreaterName);
        tipView = (TextView) findViewById(R.id.tvTip1);
        // Any other type value leaves the tip text from the layout untouched.
        if (type.equals("voice")) {
            tipView.setText(getResources().getString(R.string.add_members_to_voice_conference));
        }else if(type.equals("video")){
            tipView.setText(getResources().getString(R.string.add_members_to_video_conference));
        }

        creatorNameView.setText("主持人：  " + UserProfileManager.getInstance().getCurrentUser().getUserName());
        memberGrid = (SnapIconTextGridView)findViewById(R.id.gridview_tele_memebers);
        // Grid tiles load avatars through the universal image loader singleton with the shared
        // display options; cancelling stops a pending display task for that view.
        memberGrid.setImageLoader(new SnapIconTextGridView.ImageLoader() {
            @Override
            public void onLoadImage(String imageUrl, ImageView imageView) {
                ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions);
            }

            @Override
            public void onCancelImage(ImageView imageView) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });

        startButton = (SnapColorButton) findViewById(R.id.btn_start_tele_confrence);
        startButton.setOnClickListener(this);

        startLayout = (RelativeLayout) findViewById(R.id.rl_start_confrence);
        startLayout.setOnClickListener(this);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void loadHostAvatar(){

        SlidingMenuHelper.bindActivity(getActivity());
        imageLoader = ImageLoader.getInstance();

        /* Show the host's avatar */
        String imgUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(UserProfileManager.getInstance().getCurrentUser().getUserId());


        // An empty URL skips the network load and sets the default person drawable as the
        // background instead.
        if (!TextUtils.isEmpty(imgUrl)) {
            // Loads the bitmap without binding it to a view, then sets it on avatarView when
            // complete. The failure and cancel callbacks do nothing, so the avatar keeps whatever
            // it showed before.
            imageLoader.loadImage(imgUrl, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    avatarView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            avatarView.setBackgroundResource(R.drawable.icon_default_person_small);
        }

    }

    public void setMembers(final List<ContactsInfoVO> members) {

        // Only the reference is stored; the thread below iterates the same list instance that was
        // passed in.
        this.members = members;

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SnapIconTextGridView.GridItem> items = new ArrayList();
                SnapIconTextGridView.GridItem b;

                // Stops at the list size or maxMembers, whichever is smaller: 3 contacts give 3
                // tiles, and 150 give 100. Each tile carries the contact as data, its avatar URL
                // as extra, its name as title, and the shared remove listener.
                for(int i = 0; i < members.size() && i < TeleconfrenceActivity.this.maxMembers; ++i) {
                    final ContactsInfoVO m = members.get(i);
                    b = new SnapIconTextGridView.GridItem();
                    items.add(b);
                    b.setData(m);
                    b.setExtra(UrlBuilder.getUserMobileMiddleAvatarUrl(m.getUserId()));
                    b.setTitle(m.getUserName());
                    b.setItemClickListener(TeleconfrenceActivity.this.itemClickListener);


                }

                // The add tile always goes last. It has an empty title, a drawable resource id
                // instead of a URL as extra, and zero radius.
                b = new SnapIconTextGridView.GridItem();
                b.setTitle("");
                b.setExtra(new Integer(R.drawable.icon_add_transparent));
                b.setRadius(0);
                b.setItemClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
                       //跳转到选择成员界面
                        Intent intent = new Intent();
                        intent.setClass(TeleconfrenceActivity.this, SelectMembersActivity.class);

                        intent.putExtra("myTitle", TeleconfrenceActivity.this.getString(R.string.title_add_tele_conference_member));

                        // Everyone already chosen is excluded from the picker, plus the current
                        // user, who is added once only if not already present.
                        List<ContactsInfoVO> list = SnapApplication.getContacts();
                        ArrayList<String> excludeList = new ArrayList<>();
                        if (list != null) {
                            for(ContactsInfoVO m: list) {
                                excludeList.add(m.getUserId());
                            }
                        }
                        if (!excludeList.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                            excludeList.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
                        }
                        intent.putStringArrayListExtra("myExcludeUserIds", excludeList);

                        SelectHelper.setListener(new MemberSelectCallback() {
                            @Override
                            public void onMembersSelected(List<SelectBaseVO> selectedMembers, List<Activity> activityList) {

                                getTopActivity(activityList);

                                // Selected members are appended to the shared list and the grid is
                                // rebuilt from it, then the picker activities in activityList are
                                // finished.
                                SnapApplication.addContacts((List) selectedMembers);

                                //刷新头像
                                TeleconfrenceActivity.this.setMembers(SnapApplication.getContacts());
                                //关闭SelectMemeberActivity
                                finishActivities(activityList);

                            }

                        });

                        TeleconfrenceActivity.this.startActivity(intent);

                    }
                });
                items.add(b);


                // Clear, add and notify run on the UI thread, so each rebuild replaces the
                // previous tiles rather than adding to them.
                TeleconfrenceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeleconfrenceActivity.this.memberGrid.clearData();
                        TeleconfrenceActivity.this.memberGrid.addData(items);
                        TeleconfrenceActivity.this.memberGrid.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * This field is initialized with the instance, before onCreate, so it is non-null when
     * setMembers first assigns it to tiles. Tapping a member tile removes that user id from the
     * shared list and rebuilds the grid. The add tile uses its own listener, so only tiles
     * carrying a ContactsInfoVO reach this cast.
     */
    SnapIconTextGridView.GridItem.ItemClickListener itemClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
        @Override
        public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
            SnapApplication.removeContact(((ContactsInfoVO)gridItem.getData()).getUserId());

            setMembers(SnapApplication.getContacts());
        }
    };


    /**
     * 音视频服务的vendor key
     */
    private static final String EXTRA_VENDOR_KEY = "YOUR_VENDOR_KEY";

    @Override
    public void onClick(View v){
        // The button case has no break, so tapping either the button or the layout runs the same
        // start sequence.
        switch (v.getId()){
            //立即发起按钮
            case R.id.btn_start_tele_confrence:
                //新建电话会议

            case R.id.rl_start_confrence:
                Intent i = new Intent(this, ChannelActivity.class);

                // Voice passes 257 and video passes 256 as the calling type; any other type value
                // adds no calling type extra.
                if(type.equals("voice")){
                    i.putExtra("EXTRA_CALLING_TYPE", 257);
                }else if(type.equals("video")){
                    i.putExtra("EXTRA_CALLING_TYPE", 256);
                }

                i.putExtra("EXTRA_VENDOR_KEY", EXTRA_VENDOR_KEY);

                //channelId是由userId和自定义字符串（随机产生的）组成

                String channelId = UserProfileManager.getInstance().getCurrentUser().getUserId()+ StringListUtils.randomString(6);

                i.putExtra("EXTRA_CHANNEL_ID", channelId);

                RequestParams requestParams = new RequestParams();
                String userIdList;

                //拼接成员的id，如64,32,94
                StringBuilder list = new StringBuilder();
                // With no members chosen, a toast asks for attendees and nothing is posted or
                // launched, though the intent and channel id are already built.
                if (SnapApplication.getContacts().size() == 0){
                    Toast.makeText(this,"请添加会议人员",Toast.LENGTH_SHORT).show();

                    return;
                }
                // Appends every id but the last with a trailing comma, then the last without one.
                // One member with id 64 gives 64, and two with 64 and 32 give 64,32.
                for (int b = 0;b < SnapApplication.getContacts().size()-1;b++){

                    list.append(SnapApplication.getContacts().get(b).getUserId()+",");
                }

                list.append(SnapApplication.getContacts().get(SnapApplication.getContacts().size()-1).getUserId());



                userIdList = list.toString();

                requestParams.put("conferenceId",channelId);
                requestParams.put("userIdList",userIdList);
                requestParams.put("type",type);

                // The handler overrides nothing and nothing waits for the reply. finish and
                // startActivity run right after posting, so ChannelActivity opens whatever the
                // server answers.
                ImHelper.getHttpClient().post(UrlBuilder.getConferenceCreateUrl(), requestParams, new JsonResponseHandler() {
                });
                finish();
                startActivity(i);



                break;
        }
    }
}
