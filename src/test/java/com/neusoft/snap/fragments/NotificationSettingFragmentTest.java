package com.neusoft.snap.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The message reminder settings reached from the settings: turning the sound off is saved on the server. */
@RunWith(AppTestRunner.class)
public class NotificationSettingFragmentTest {

    @Test
    public void soundSwitchIsSavedOnTheServer() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity mine = MineFragmentTest.openMine(driver);
        mine.findViewById(R.id.setting).performClick();
        driver.followNext(1000).findViewById(R.id.row_msgNotify).performClick();
        Activity notify = driver.followNext(1000);
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("notification/setting/obtain"), 5000));
        ScreenDriver.settle(300);
        assertTrue(UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgSound());

        notify.findViewById(R.id.row_acceptNewMsgSound).performClick();
        assertTrue(ScreenDriver.waitFor(() -> !UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgSound(), 5000));
        assertTrue(AppTestRunner.server().requests().contains("POST /snap-app-im/notification/setting/update")
                || AppTestRunner.server().requests().contains("GET /snap-app-im/notification/setting/update"));

        // opened again, the screen reads the setting back from the server
        Activity again = driver.follow(notify.getIntent());
        ScreenDriver.settle(1000);
        assertTrue(!UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgSound());

        // the new-message switch itself, tapped rather than its row, changes the setting too
        boolean notifying = UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgNotification();
        again.findViewById(R.id.switchAcceptNotification).performClick();
        assertTrue(ScreenDriver.waitFor(() -> UserProfileManager.getInstance().getPersonalSetting()
                .isAcceptNewMsgNotification() != notifying, 5000));
    }
}
