/*
 * Checks two contact helpers: the unread badge, which adds up counts kept per kind, and the friend
 * cache that a sync from the test server fills.
 */
package com.neusoft.nmaf.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The contact helpers' own rules: the unread badge, and the local friend cache. */
@RunWith(AppTestRunner.class)
public class ContactUtilsTest {

    @Test
    public void badgeShowsFriendAndGroupUnreadTogether() {
        Activity host = Robolectric.setupActivity(Activity.class);
        TextView badge = new TextView(host);
        host.setContentView(badge);

        // Counts are kept per kind, so kind 2's 4 adds to kind 1's 3 for a badge of 7. A later
        // value for a kind replaces its earlier one.
        ContactUtils.updateUnreadCount(1, 3, badge);
        ContactUtils.updateUnreadCount(2, 4, badge);
        // settle lets pending main-thread work run before the badge is read.
        ScreenDriver.settle(100);
        assertEquals("7", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Kind 1 still holds 3, and 3 + 120 = 123 is over 99, so the text caps at "99+".
        ContactUtils.updateUnreadCount(2, 120, badge);
        ScreenDriver.settle(100);
        assertEquals("99+", badge.getText().toString());

        ContactUtils.updateUnreadCount(1, 0, badge);
        ContactUtils.updateUnreadCount(2, 0, badge);
        ScreenDriver.settle(100);
        // With both kinds at zero, the badge is hidden as INVISIBLE and keeps its layout space.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void syncFriendsFillsTheLocalFriendCache() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ContactUtils.syncFriends();
        // The sync is asynchronous, so the first check waits up to 5 s. After that, the cache
        // answers for other users at once.
        assertTrue(ScreenDriver.waitFor(() -> ContactUtils.isFriendById("lisi"), 5000));
        assertTrue(ContactUtils.isFriendById("wangwu"));
        assertFalse(ContactUtils.isFriendById("zhaoliu"));
    }
}
