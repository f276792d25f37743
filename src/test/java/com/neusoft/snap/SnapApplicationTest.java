/*
 * Boots the application under AppTestRunner and checks what its start-up leaves behind: the
 * application singleton, the image loader's disk cache, loaded screen-lock prefs, meeting SDK
 * auth, a contact list refilled in place, a single RTC engine and an activity stack that tracks
 * screens. The second test drops the IM channel with reconnect disabled and shows it stays down.
 * It then re-enables reconnect and fires a screen-on broadcast to bring the channel back. Results
 * that arrive later are polled with ScreenDriver.waitFor and a timeout in milliseconds.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.neusoft.nmaf.common.ActivityStackManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.security.screenlock.storage.ScreenLockPrefs;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.agora.rtc.RtcEngine;
import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;

/**
 * What SnapApplication.onCreate sets up for the process, as the manifest starts it.
 */
@RunWith(AppTestRunner.class)
public class SnapApplicationTest {

    @Test
    public void onCreateSetsUpTheProcess() {
        SnapApplication app = (SnapApplication) ScreenDriver.app();
        assertSame(app, SnapApplication.getInstance());
        assertNotNull(ImageLoader.getInstance().getDiskCache());
        assertTrue(ScreenLockPrefs.isLoaded());
        // the meeting SDK's auth answers through ConferenceUtils' listener
        assertTrue(ScreenDriver.waitFor(() -> BizVideoService.getInstance(app).isAutoSuccess(), 5000));

        // the contact caches refill in place, so handed-out lists stay current
        List<ContactsInfoVO> contacts = SnapApplication.getContacts();
        // The list was fetched before this call, so a size of 1 only holds if that same list
        // object was cleared and refilled rather than replaced.
        SnapApplication.setContacts(Collections.singletonList(new ContactsInfoVO()));
        assertEquals(1, contacts.size());

        // the Agora engine is made once, with the relay
        app.initRtcEngine("app-1");
        RtcEngine engine = app.getRtcEngine();
        // A second call with a different id must keep the first engine, which assertSame checks by
        // identity.
        app.initRtcEngine("app-2");
        assertSame(engine, app.getRtcEngine());

        // the activity stack follows the screens
        ScreenDriver.grantPermissions();
        SplashActivity splash = new ScreenDriver().start(SplashActivity.class);
        assertSame(splash, ActivityStackManager.getInstance().getTopActivity());
    }

    @Test
    public void screenOnReconnectsTheLostImChannel() {
        ScreenDriver.logIn("zhangsan", "123456");
        // Reconnect is switched off before closing, so an automatic reconnect cannot hide the
        // screen-on path tested below.
        ImHelper.setCanReconnect(false);
        ImProvider.getInstance().close();
        assertTrue(ScreenDriver.waitFor(() -> !ImHelper.isImConnected(), 5000));
        // Waiting a further 1.5 s shows the channel stays down on its own, so the later reconnect
        // can only come from the broadcast.
        ScreenDriver.settle(1500);
        assertTrue(!ImHelper.isImConnected());

        ImHelper.setCanReconnect(true);
        // The broadcast goes through the application context, as the system would send it when the
        // screen turns on.
        ScreenDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(ScreenDriver.waitFor(ImHelper::isImConnected, 10000));
    }
}
