package com.neusoft.snap.fragments;

import static org.junit.Assert.assertTrue;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The network tab: the micro-apps of the user's organisation, from the server, by category.
 */
@RunWith(AppTestRunner.class)
public class LiteraryFederationFragmentTest {

    @Test
    public void showsTheMicroAppsFromTheServer() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = new ScreenDriver().start(MainTabActivity.class);
        main.findViewById(R.id.btn_network_wenlian).performClick();

        assertTrue(ScreenDriver.describe(main), ScreenDriver.waitFor(() -> {
            String shown = ScreenDriver.describe(main);
            return shown.contains("市文联") && shown.contains("办公") && shown.contains("通知公告");
        }, 5000));
    }
}
