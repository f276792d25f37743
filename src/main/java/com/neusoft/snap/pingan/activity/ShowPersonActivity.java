/*
 * Shows a grid of contacts held in the application-wide working list in SnapApplication. The user
 * can remove a contact by tapping it or add more through SelectMembersActivity, and the final list
 * is returned to the caller. The intent's from extra picks the starting list: 1 keeps the working
 * list as it is, while 2 and 3 first copy the group or favorite contacts into it. Each change goes
 * through SnapApplication and then setMembers, which builds grid items on a background thread from
 * a copy of the list. The items are applied on the UI thread only if no newer build has started.
 */
package com.neusoft.snap.pingan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.MemberSelectCallback;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ShowPersonActivity extends NmafFragmentActivity {

    private List<ContactsInfoVO> members;
    private SnapIconTextGridView memberGrid;
    private DisplayImageOptions imageOptions;
    /**
     * Upper bound on member items built per refresh. The add button is appended after them, so the
     * grid holds at most 201 items.
     */
    private int maxDisplayCount = 200;
    /**
     * Counts setMembers calls, and a finished build is shown only if its number still matches. For
     * example, if builds 1 and 2 start and build 1 finishes last, it sees 2 and is dropped.
     */
    private int buildGeneration;
    /**
     * Read from the from extra with 1 as the default.
     */
    private int fromType;//2-参与人  3-汇报人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取上个页面传入的联系人
        setContentView(R.layout.pingan_activity_show_person);
        fromType = getIntent().getIntExtra("from", 1);
        if (fromType == 1) {
            members = SnapApplication.getContacts();
        } else if (fromType == 2) {
            // Types 2 and 3 overwrite the working list with the stored group or favorite list, so
            // the grid and later edits act on that list.
            SnapApplication.setContacts(SnapApplication.getGroupContacts());
            members = SnapApplication.getContacts();
            Log.e("参与人", "getPlayersList: " + SnapApplication.getGroupContacts().size());
        } else if (fromType == 3) {
            SnapApplication.setContacts(SnapApplication.getFavoriteContacts());
            members = SnapApplication.getContacts();
            Log.e("汇报人", "getPlayersList: " + SnapApplication.getFavoriteContacts().size());
        }

        // Avatars show a transparent placeholder while loading and the default person icon for
        // empty or failing URLs. They are cached in memory and on disk and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        initView();
        setMembers(members);
        findViewById(R.id.pingan_activity_show_person_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("点击确认选择", "size: " + SnapApplication.getContacts().size());
                // Each id and name is followed by a semicolon, so contacts with ids a and b give
                // a;b; and an empty list gives empty strings.
                StringBuffer ids = new StringBuffer();
                StringBuffer names = new StringBuffer();
                for (int i = 0; i < SnapApplication.getContacts().size(); i++) {
                    ids.append(SnapApplication.getContacts().get(i).getUserId() + ";");
                    names.append(SnapApplication.getContacts().get(i).getUserName() + ";");
                }

                // For 2 and 3, the edited working list is written back to the group or favorite
                // store before the working list is cleared. For 1 it is left in place.
                if (fromType == 2) {
                    SnapApplication.setGroupContacts(SnapApplication.getContacts());
                    SnapApplication.getContacts().clear();
                } else if (fromType == 3) {
                    SnapApplication.setFavoriteContacts(SnapApplication.getContacts());
                    SnapApplication.getContacts().clear();
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("id", ids.toString());
                bundle.putString("name", names.toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void initView() {
        findViewById(R.id.pingan_activity_show_person_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        memberGrid = (SnapIconTextGridView) findViewById(R.id.pingan_activity_show_person_memebers);
        // The grid asks this loader for each avatar. Loading and cancelling both go through the
        // shared ImageLoader with the options built in onCreate.
        memberGrid.setImageLoader(new SnapIconTextGridView.ImageLoader() {

            @Override
            public void onLoadImage(String url, ImageView imageView) {
                ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
            }

            @Override
            public void onCancelImage(ImageView imageView) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });
    }

    public void setMembers(final List<ContactsInfoVO> members) {
        this.members = members;
        // The copy keeps the background loop's view of the list fixed if the shared list is edited
        // while items are being built. The field keeps the live reference.
        final List<ContactsInfoVO> snapshot = new ArrayList<ContactsInfoVO>(members);
        final int generation = ++buildGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<SnapIconTextGridView.GridItem> items = new ArrayList<SnapIconTextGridView.GridItem>();
                for (int i = 0; i < snapshot.size() && i < maxDisplayCount; i++) {
                    ContactsInfoVO info = snapshot.get(i);
                    SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                    items.add(item);
                    item.setData(info);
                    // Member items carry an avatar URL built from the user id as their extra,
                    // while the add button below carries a drawable resource id instead.
                    item.setExtra(UrlBuilder.getUserMobileMiddleAvatarUrl(info.getUserId()));
                    item.setTitle(info.getUserName());
                    item.setItemClickListener(itemClickListener);
                }

                // 末尾的添加按钮
                SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                item.setTitle("");
                item.setExtra(new Integer(R.drawable.icon_add));
                item.setRadius(0);
                item.setItemClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, SnapIconTextGridView.GridItem item) {
                        Intent intent = new Intent();
                        intent.setClass(ShowPersonActivity.this, SelectMembersActivity.class);
                        // 选择人员的页面需要显示的title
                        intent.putExtra("myTitle", "选择联系人");

                        // Ids of everyone already in the working list, plus the current user once,
                        // are passed as myExcludeUserIds for the selection page.
                        List<ContactsInfoVO> contacts1 = SnapApplication.getContacts();
                        ArrayList<String> excludeUserIds = new ArrayList<String>();
                        if (contacts1 != null) {
                            for (ContactsInfoVO contact : contacts1) {
                                excludeUserIds.add(contact.getUserId());
                            }
                        }

                        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
                        }
                        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);

                        // 通过回调获得选择结果
                        SelectHelper.setListener(new MemberSelectCallback() {
                            @Override
                            public void onMembersSelected(List<SelectBaseVO> members, List<Activity> Selfactivity) {
                                // The selected list is cast through List<?> to
                                // List<ContactsInfoVO>, an unchecked cast the compiler allows, and
                                // its elements are then added as contacts.
                                Log.e("选择联系人页面","点击“保存”按钮后的回调");
                                beforeHandle(Selfactivity);
                                //添加人员
                                SnapApplication.addContacts((List<ContactsInfoVO>) (List<?>) members);
                                setMembers(SnapApplication.getContacts());
                                afterHandle(Selfactivity);
                            }
                        });
                        startActivity(intent);
                    }
                });
                items.add(item);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale build, one started before a newer setMembers call, is dropped
                        // here rather than replacing newer data.
                        if (generation != buildGeneration) {
                            return;
                        }
                        // The grid is cleared before the new items are added, so each build
                        // replaces the whole content, including the add button.
                        memberGrid.clearData();
                        memberGrid.addData(items);

                        memberGrid.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    SnapIconTextGridView.GridItem.ItemClickListener itemClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
        @Override
        public void onItemClick(View paramView, SnapIconTextGridView.GridItem paramGridItem) {
            // Tapping a member removes it by user id from the working list and rebuilds the grid.
            // The add button has its own listener, so it never reaches this cast.
            SnapApplication.removeContact(((ContactsInfoVO)paramGridItem.getData()).getUserId());
            setMembers(SnapApplication.getContacts());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with RESULT_OK rebuilds the grid from the working list, whatever the request
        // code.
        if (resultCode == RESULT_OK) {
            setMembers(SnapApplication.getContacts());
        }
    }
}
