package com.neusoft.snap.fragments;

import static org.junit.Assert.assertTrue;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The conversation tab: a message that arrives for the logged-in user shows its conversation.
 */
@RunWith(AppTestRunner.class)
public class RecentChatFragmentTest {

    @Test
    public void arrivingMessageShowsItsConversation() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = new ScreenDriver().start(MainTabActivity.class);
        main.findViewById(R.id.btn_conversation).performClick();
        ScreenDriver.settle(300);

        AppTestRunner.server().post("lisi", "zhangsan", "晚上开会");
        assertTrue(ScreenDriver.describe(main), ScreenDriver.waitFor(() -> {
            String shown = ScreenDriver.describe(main);
            return shown.contains("李四") && shown.contains("晚上开会");
        }, 8000));
    }
}
