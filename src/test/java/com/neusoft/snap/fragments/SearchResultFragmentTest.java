package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.search.SearchContactActivity;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts tab's search results: people and groups from the server, each with a "more" link
 * to its own search screen, which searches again as the text changes; a group the user is in
 * opens its chat.
 */
@RunWith(AppTestRunner.class)
public class SearchResultFragmentTest {

    /** Shows the results for the text in the tab, as the contacts tab's search key does. */
    private static void search(FragmentActivity main, String text) {
        main.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, SearchResultFragment.newInstance(text, 0)).commit();
        ScreenDriver.settle(300);
    }

    @Test
    public void resultsLeadToTheUserAndGroupSearches() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        // The contacts tab's field opens the global search; the tab's search key shows these
        // results in it.
        FragmentActivity main = driver.start(FragmentActivity.class);

        // the four users' mobile numbers start with 138: three show, the rest are behind "more"
        search(main, "138");
        assertTrue(ScreenDriver.waitFor(() -> main.findViewById(R.id.moreContact) != null
                && main.findViewById(R.id.moreContact).getVisibility() == View.VISIBLE, 5000));
        main.findViewById(R.id.moreContact).performClick();
        Activity users = driver.followNext(3000);
        assertEquals(SearchContactActivity.class, users.getClass());
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(users).contains("赵六"), 5000));
        ((EditText) users.findViewById(R.id.search_contact_search_edit)).setText("画家");
        assertTrue(ScreenDriver.waitFor(() -> !ScreenDriver.describe(users).contains("赵六"), 5000));
        assertTrue(ScreenDriver.describe(users).contains("王五"));

        // groups are found by a member's name too
        search(main, "张三");
        assertTrue(ScreenDriver.waitFor(() -> main.findViewById(R.id.search_group_layout) != null
                && ScreenDriver.describe(main).contains("创作团队"), 5000));
        main.findViewById(R.id.im_search_more_group_rl).performClick();
        Activity groups = driver.followNext(3000);
        assertEquals(SearchGroupActivity.class, groups.getClass());
        ((EditText) groups.findViewById(R.id.search_group_search_edit)).setText("办公");
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(groups).contains("办公室群")
                && !ScreenDriver.describe(groups).contains("创作团队"), 5000));
        // offline, a pull for the next page keeps the groups found and ends the pull
        ConnectivityManager cm = (ConnectivityManager) ScreenDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PtrFrameLayout ptr = groups.findViewById(R.id.search_group_ptr);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, 100 + i * 150, 0));
        }
        ScreenDriver.settle(1000);
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ptr.isRefreshing());
        assertTrue(ScreenDriver.describe(groups).contains("办公室群"));
        // the user is a member of the group found: the tap opens its chat
        ScreenDriver.clickText(groups.findViewById(R.id.search_group_listview), "办公室群");
        Activity chat = driver.followNext(3000);
        assertEquals(TalkGroupChatActivity.class, chat.getClass());
        assertEquals("g1", chat.getIntent().getStringExtra("discussionGroupId"));
    }
}
