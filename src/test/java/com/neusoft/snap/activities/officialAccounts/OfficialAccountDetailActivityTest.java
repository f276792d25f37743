/*
 * Runs the official-account flow end to end against the test server. It opens the
 * followed-accounts list and starts the profile of account "pa2". It follows that account, flips
 * its notification switch, reopens the list, reaches the same profile from its row and opens the
 * chat, then checks the recent-updates screen. Each step waits on text in a content view or on a
 * request path recorded by AppTestRunner.server(). The order therefore matters: the list and the
 * updates are only expected to show the account after the follow request has gone out.
 */
package com.neusoft.snap.activities.officialAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsDynamicListActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Official accounts: following a service account from its profile puts it in the followed list
 * and the recent updates; its profile then opens its message stream.
 */
@RunWith(AppTestRunner.class)
public class OfficialAccountDetailActivityTest {

    @Test
    public void followedAccountIsListedAndOpensItsMessages() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity followed = driver.start(OfficialAccountsListActivity.class);
        OfficialAccountDetailActivity.start(followed, "pa2");
        Activity detail = driver.followNext(1000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(detail.findViewById(android.R.id.content), "文联服务号") != null, 5000));
        detail.findViewById(R.id.btnOfficial).performClick();
        // Either HTTP method on the follow path passes, so the check holds whichever verb the
        // profile sends.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().contains("POST /snap-app-im/publicaccount/follow")
                || AppTestRunner.server().requests().contains("GET /snap-app-im/publicaccount/follow"), 5000));
        ScreenDriver.settle(500);
        detail.findViewById(R.id.switchBtn).performClick();
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("publicaccount/notification/update"), 5000));

        Activity list = driver.start(OfficialAccountsListActivity.class);
        View content = list.findViewById(android.R.id.content);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(content, "文联服务号") != null, 5000));
        View row = ScreenDriver.findText(content, "文联服务号");
        // Walks up from the matched text view to the first ancestor that has a click listener,
        // which is the tappable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity again = driver.followNext(1000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(again.findViewById(android.R.id.content), "会员服务") != null, 5000));
        // The same button that sent the follow request earlier now, with the account followed,
        // opens the chat screen instead, and the chat's target is the account id.
        again.findViewById(R.id.btnOfficial).performClick();
        Activity chat = driver.followNext(1000);
        assertEquals(OfficialAccountsChatActivity.class, chat.getClass());
        assertEquals("pa2", chat.getIntent().getStringExtra("targetUserId"));

        Activity recent = driver.start(OfficialAccountsDynamicListActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(recent.findViewById(android.R.id.content), "文联服务号") != null, 5000));
    }
}
