/*
 * Hosts three conference lists in tabs (in progress, not started, finished), each a
 * ConferenceListFragment for status "2", "0" or "3". onCreate binds the views, then the listeners,
 * then the data. onNewIntent rebuilds the titles, fragments and adapter, keeping the selected tab
 * through currentPage. The title bar's right button, which opens the reservation screen, starts
 * hidden and is shown only when the permission call reports that reserving is allowed.
 */
package com.neusoft.snap.conference.conflist;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;

import java.util.ArrayList;
import java.util.List;

public class ConferenceListActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * These lists are reused across initData calls. Both are cleared and refilled each time, so
     * titles and fragments stay aligned by index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();

    /**
     * Index of the selected tab. The page listener updates it, and initData restores it after
     * rebuilding the adapter. 0 is the in-progress list.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_list);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.conf_list_titlebar);
        // Stays hidden until loadTitleBadge reports that reserving is allowed.
        titleBar.hideRightLayout();
        tabLayout = (TabLayout) findViewById(R.id.conf_list_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.conf_list_viewpager);
        // Linked before any adapter exists. TabLayout picks up each adapter set in initData and
        // builds its tabs from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReserveConferenceActivity.startReserve(getActivity());
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initData() {
        initPageTitles();
        initFragments();
        mViewPager.setOffscreenPageLimit(0);
        // A new adapter is created over the freshly built fragments on every call, so a new intent
        // shows new list instances.
        mViewPager.setAdapter(new ConferencePagerAdapter(fragments, pageTitles, getSupportFragmentManager()));
        // Restores the tab chosen before the rebuild. For example, currentPage 1 reopens the
        // not-started list.
        mViewPager.setCurrentItem(currentPage);
        loadTitleBadge();
    }

    /**
     * 有预约权限时显示标题栏右侧按钮
     */
    private void loadTitleBadge() {
        // An error leaves the right button hidden, because onError does nothing.
        new ConferenceApiImpl().getReservePermission(UserProfileManager.getInstance().getUserId2(), new ConferenceApi
                .ReservePermissionListener() {
            @Override
            public void onResult(boolean allowReserve) {
                if (allowReserve) {
                    titleBar.showRightLayout();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void initPageTitles() {
        pageTitles.clear();
        pageTitles.add("进行中");
        pageTitles.add("未开始");
        pageTitles.add("已结束");
    }

    private void initFragments() {
        fragments.clear();
        // The order must match initPageTitles: index 0 is status "2", index 1 is "0" and index 2
        // is "3".
        ConferenceListFragment openingConfFrg = ConferenceListFragment.newInstance("2");
        ConferenceListFragment scheduledConfFrg = ConferenceListFragment.newInstance("0");
        ConferenceListFragment finishedConfFrg = ConferenceListFragment.newInstance("3");
        fragments.add(openingConfFrg);
        fragments.add(scheduledConfFrg);
        fragments.add(finishedConfFrg);
    }
}
