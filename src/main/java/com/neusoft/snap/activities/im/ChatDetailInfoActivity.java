/*
 * Shows the detail screen of a one-to-one chat: a grid of the two participants, an optional add
 * tile, and a row for clearing the chat history. onCreate inflates the layout and lets the inner
 * controller find and wire its views. It then builds the member list: the current user first, then
 * the target user taken from the intent extras. showMembers turns that list into grid items on a
 * worker thread and posts the grid refresh back to the UI thread. Clearing the log goes through a
 * confirm dialog that is created lazily, and onDestroy dismisses that dialog if it is showing.
 */
package com.neusoft.snap.activities.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * im聊天详情
 */
public class ChatDetailInfoActivity extends NmafFragmentActivity {

    /**
     * The controller is a non-static inner class, so it can call this activity's findViewById and
     * getters; its initView is only valid after setContentView.
     */
    private final DetailViewController controller = new DetailViewController();

    /**
     * The handler is created in the constructor and currently handles no message types.
     */
    private Handler mHandler = null;

    private String targetUserId = null;
    private String targetUserName = null;
    private boolean friend = false;

    /**
     * The extra is cached on first read; if it is absent the field stays null and the intent is
     * read again on every later call.
     */
    public String getTargetUserId() {
        if (targetUserId == null) {
            targetUserId = getIntent().getStringExtra("targetUserId");
        }
        return targetUserId;
    }

    public String getTargetUserName() {
        if (targetUserName == null) {
            targetUserName = getIntent().getStringExtra("targetUserName");
        }
        return targetUserName;
    }

    /**
     * Unlike the other getters, this reads the extra again on every call and overwrites the field;
     * a missing extra gives false.
     */
    public boolean isFriend() {
        friend = getIntent().getBooleanExtra("isFriend", false);
        return friend;
    }

    public ChatDetailInfoActivity() {
        super();
        // The no-argument Handler constructor binds to the looper of the thread that runs this
        // constructor.
        mHandler = new WeakActivityHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail_info);
        // This must follow setContentView, otherwise the findViewById lookups inside initView find
        // no views.
        controller.initView();
        List<MemberInfo> members = new ArrayList<MemberInfo>();
        MemberInfo self = new MemberInfo();
        // Requires the current user's avatar list to have at least one entry, since get(0) on an
        // empty list throws IndexOutOfBoundsException.
        self.setAvatar(UserProfileManager.getInstance().getCurrentUser().getAvatars().get(0));
        self.setName(UserProfileManager.getInstance().getCurrentUser().getUserName());
        self.setId(UserProfileManager.getInstance().getCurrentUser().getUserId());
        // Adding self first keeps the current user in the first grid slot and the chat partner in
        // the second.
        members.add(self);
        MemberInfo member = new MemberInfo();
        // The partner's avatar is not passed in; it is built from the target user id.
        member.setAvatar(UrlBuilder.getUserMobileLargeAvatarUrl(getTargetUserId()));
        member.setName(getTargetUserName());
        member.setId(getTargetUserId());
        members.add(member);
        this.controller.showMembers(members);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window is not left attached
        // to a finished activity.
        this.controller.dismissDialog();
        super.onDestroy();
    }

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep a
     * destroyed activity reachable.
     */
    static class WeakActivityHandler extends Handler {

        WeakReference<ChatDetailInfoActivity> activityRef;

        WeakActivityHandler(ChatDetailInfoActivity activity) {
            activityRef = new WeakReference<ChatDetailInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatDetailInfoActivity activity = activityRef.get();
            // Once the activity has been collected, get() returns null and the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // do nothing
            }
        }
    }

    /**
     * Holds the data for one grid tile; it is stored as the item's data and cast back by
     * memberClickListener.
     */
    class MemberInfo {
        String id;
        String name;
        String avatar;

        public MemberInfo() {

        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

    }

    /**
     * <p/>
     * 私有内部类，用于抽离和控制Activity中的View逻辑
     */
    private class DetailViewController {

        /**
         * These view fields stay null until initView runs.
         */
        SnapTitleBar titleBar;
        SnapFormRow clearLogRow;
        SnapIconTextGridView memberGrid;

        /**
         * Built on first use by getConfirmDialog and reused afterwards; dismissDialog checks for
         * null because the dialog may never have been opened.
         */
        protected ConfirmDialog confirmDialog = null;

        private List<MemberInfo> members = new ArrayList<MemberInfo>();
        /**
         * Shared by every member tile. The cast requires the item's data to be a MemberInfo, so
         * the add tile uses its own listener. The contact is opened with fromContact set to false.
         */
        SnapIconTextGridView.GridItem.ItemClickListener memberClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
            @Override
            public void onItemClick(View view, SnapIconTextGridView.GridItem item) {
                MemberInfo member = (MemberInfo) item.getData();
                ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
                target.setFromContact(false);
                target.setUserId(member.getId());
                ContactUtils.openContactTarget(ChatDetailInfoActivity.this.getActivity(), target);
            }
        };

        public DetailViewController() {
        }

        public void initView() {
            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            clearLogRow = (SnapFormRow) findViewById(R.id.formrow_clear_chatlog);
            memberGrid = (SnapIconTextGridView) findViewById(R.id.gridview_groups_members);
            // Title bar
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatDetailInfoActivity.this.back();
                }
            });
            //清空聊天记录
            clearLogRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getConfirmDialog().show();
                }
            });

            // No placeholder is shown while loading. Empty or failed URLs fall back to the default
            // person icon. RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888,
            // and IN_SAMPLE_INT scales the image down by an integer factor.
            final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(0)
                    .showImageForEmptyUri(R.drawable.icon_default_person_small)
                    .showImageOnFail(R.drawable.icon_default_person_small)
                    .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
            // The grid hands image work to Universal Image Loader. Cancelling by ImageView stops a
            // pending load from painting an old URL into a recycled view.
            memberGrid.setImageLoader(new SnapIconTextGridView.IconLoader() {
                @Override
                public void onLoadImage(String url, ImageView imageView) {
                    ImageLoader.getInstance().displayImage(url, imageView, options);
                }

                @Override
                public void onCancelImage(ImageView imageView) {
                    ImageLoader.getInstance().cancelDisplayTask(imageView);

                }
            });

        }

        public ConfirmDialog getConfirmDialog() {
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog(getActivity());
                // Initialize the dialog
                confirmDialog.setContent(R.string.confirm_clear_chatlog);
                // The confirm action shows the loading indicator before the asynchronous clear,
                // and each of the two callbacks hides it again.
                confirmDialog.setOnConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ChatDetailInfoActivity.this.showLoading();

                        // The conversation is identified by the target user id together with the
                        // type string "user".
                        MessageBuilder.getInstance().clearMessages(getTargetUserId(), "user",
                                new ImResultCallback() {

                                    @Override
                                    public void onSuccess(Object obj) {
                                        ChatDetailInfoActivity.this.hideLoading();
                                        ToastUtils.showToastResId(getActivity(), R.string.clear_chat_log_success);
                                    }

                                    @Override
                                    public void onError(int code, String error) {
                                        ChatDetailInfoActivity.this.hideLoading();
                                        // The error text comes from the callback and is toasted
                                        // through the UI-thread variant.
                                        ToastUtils.showToastOnUiThread(getActivity(), error);
                                    }

                                });

                    }

                });
            }
            return confirmDialog;
        }

        public void dismissDialog() {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }


        /**
         * Items are built off the UI thread; the grid is touched only inside runOnUiThread. The
         * grid holds at most 32 member tiles plus one add tile. For example, the two members from
         * onCreate become tiles 0 and 1, and the add tile, if allowed, becomes tile 2.
         */
        public void showMembers(final List<MemberInfo> memberList) {
            members = memberList;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<SnapIconTextGridView.GridItem> items = new ArrayList<SnapIconTextGridView.GridItem>();
                    // The bound is the smaller of the list size and 32, so a list of 40 members
                    // yields 32 tiles.
                    for (int i = 0; i < memberList.size() && i < 32; i++) {
                        // 最多显示32名成员
                        MemberInfo info = memberList.get(i);
                        SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                        items.add(item);
                        item.setData(info);
                        item.setExtra(info.getAvatar());
                        item.setTitle(info.getName());
                        item.setItemClickListener(memberClickListener);
                    }
                    // Add button
                    if (UserProfileManager.getInstance().isFriendChatOnly()) {
                        if (isFriend()) {
                            SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                            item.setTitle("");
                            // The extra holds a drawable resource Integer instead of an avatar URL
                            // string, and radius 0 draws the icon without rounding.
                            item.setExtra(new Integer(R.drawable.icon_add));
                            item.setRadius(0);
                            item.setItemClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                                @Override
                                public void onItemClick(View view, SnapIconTextGridView.GridItem item) {
                                    List<String> ids = new ArrayList<String>();
                                    ids.add(getTargetUserId());
                                    // The same one-element list holding only the target id is
                                    // passed as both arguments. The casts hold because the list is
                                    // an ArrayList.
                                    ContactUtils.createGroup(ChatDetailInfoActivity.this.getActivity(), (ArrayList<String>) ids, (ArrayList<String>) ids);
                                }
                            });
                            items.add(item);
                        }
                    } else {
                        SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                        item.setTitle("");
                        item.setExtra(new Integer(R.drawable.icon_add));
                        item.setRadius(0);
                        item.setItemClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, SnapIconTextGridView.GridItem item) {
                                List<String> ids = new ArrayList<String>();
                                ids.add(getTargetUserId());
                                ContactUtils.createGroup(ChatDetailInfoActivity.this.getActivity(), (ArrayList<String>) ids, (ArrayList<String>) ids);
                            }
                        });
                        items.add(item);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The grid's contents are replaced as a whole: it is cleared, refilled
                            // and then notified, all on the UI thread.
                            memberGrid.clearData();
                            memberGrid.addData(items);
                            memberGrid.notifyDataSetChanged();
                        }
                    });
                }
            });
            thread.start();
        }


    }

}
