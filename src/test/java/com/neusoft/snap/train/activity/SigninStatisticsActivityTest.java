/*
 * Checks the sign-in statistics page before and after a sign-in. A conference is reserved through
 * the fixture and its group id is the one key shared by the page, the sign-in call and the second
 * page. The page is opened once to see the empty state, then the sign-in runs through the real API
 * with a flag set in its success callback. After the flag is set, the page is opened again from
 * the current activity.
 */
package com.neusoft.snap.train.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.conference.conflist.ConferenceListBean;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SigninStatisticsActivityTest {

    @Test
    public void listsWhoSignedIn() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The conference is reserved with another user as its second party while the logged-in
        // user signs in.
        ConferenceListBean.DataBean conf = ConferenceFixture.reserve("签到会", "", "lisi");
        ScreenDriver driver = new ScreenDriver();

        Intent intent = new Intent(ScreenDriver.app(), SigninStatisticsActivity.class).putExtra("groupId", conf.getGroupId());
        assertTrue(ScreenDriver.describe(driver.follow(intent)).contains("暂无签到"));

        // A one-element array lets the callback set a flag the test can read.
        final boolean[] signed = new boolean[1];
        new ConferenceApiImpl().signIn(conf.getGroupId(), new ConferenceApi.SignInListener() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess() {
                signed[0] = true;
            }
        });
        assertTrue(ScreenDriver.waitFor(() -> signed[0], 5000));
        // The static start is used this time, and followNext picks up the activity it launches.
        SigninStatisticsActivity.start(driver.current(), conf.getGroupId());
        String shown = ScreenDriver.describe(driver.followNext(3000));
        assertTrue(shown, shown.contains("张三") && !shown.contains("暂无签到"));
    }
}
