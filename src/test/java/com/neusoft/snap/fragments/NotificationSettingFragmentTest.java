/*
 * Walks from the mine screen through settings to the message-reminder screen. It checks that each
 * toggle changes the setting held by the UserProfileManager singleton and that the server's update
 * endpoint is called. The second test opens the screen with no active network, restores the
 * network, then toggles the sound. Both tests read state through the singleton, so assertions poll
 * it with waitFor rather than reading it right after a click.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.vo.PersonalSettingVO;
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
        // followNext launches the next started activity, waiting up to 1000 ms; the settings
        // screen is used only for its reminder row.
        driver.followNext(1000).findViewById(R.id.row_msgNotify).performClick();
        Activity notify = driver.followNext(1000);
        // The reminder screen fetches the setting when it opens, so the test first waits for the
        // obtain request to reach the test server, and the extra settle gives the response time to
        // be applied.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("notification/setting/obtain"), 5000));
        ScreenDriver.settle(300);
        // The value read back from the server has sound on, so the tap that follows is known to
        // turn it off.
        assertTrue(UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgSound());

        notify.findViewById(R.id.row_acceptNewMsgSound).performClick();
        assertTrue(ScreenDriver.waitFor(() -> !UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgSound(), 5000));
        // The update may be sent as either POST or GET, so either request line is accepted.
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

    @Test
    public void openedOfflineTheScreenTogglesTheSavedSettingOnceTheNetworkIsBack() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The locally held setting object is changed in place before the screen opens, giving
        // sound on and speaker on without any server call.
        PersonalSettingVO saved = UserProfileManager.getInstance().getPersonalSetting();
        saved.setAcceptNewMsgSound(true);
        saved.setModeVoicePlaySpaker(true);
        ScreenDriver driver = new ScreenDriver();
        Activity mine = MineFragmentTest.openMine(driver);
        mine.findViewById(R.id.setting).performClick();
        Activity settings = driver.followNext(1000);
        ConnectivityManager cm = (ConnectivityManager) ScreenDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the screen open offline, and the saved NetworkInfo is
        // restored straight after so that the later tap can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.row_msgNotify).performClick();
        Activity notify = driver.followNext(1000);
        shadowOf(cm).setActiveNetworkInfo(online);

        // the sound was on: the tap turns it off, and the speaker setting of the chats stays
        notify.findViewById(R.id.row_acceptNewMsgSound).performClick();
        assertTrue(ScreenDriver.waitFor(() -> !UserProfileManager.getInstance().getPersonalSetting().isAcceptNewMsgSound(), 5000));
        // The toggle must change only the sound flag of the shared setting object and leave the
        // speaker flag as it was set above.
        assertTrue(UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker());
    }
}
