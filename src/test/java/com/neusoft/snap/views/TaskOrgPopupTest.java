/*
 * Logs zhangsan in, opens MainTabActivity, switches to the network tab and waits until 通知公告
 * appears in the screen's text. Tapping layoutOrg must show a PopupWindow whose RecyclerView lists
 * 市文联. Tapping the first organisation's name must close the popup while the tab still shows 通知公告.
 */
package com.neusoft.snap.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;


/** The network tab's organisation switch: its popup lists the user's organisations; a pick closes it. */
@RunWith(AppTestRunner.class)
public class TaskOrgPopupTest {

    @Test
    public void orgSwitchListsTheOrgsAndAPickClosesIt() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = new ScreenDriver().start(MainTabActivity.class);
        main.findViewById(R.id.btn_network_wenlian).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("通知公告"), 5000));

        main.findViewById(R.id.layoutOrg).performClick();
        ScreenDriver.settle(300);
        // Robolectric records the newest PopupWindow on the application, so no reference from the
        // activity is needed.
        PopupWindow popup = shadowOf(ScreenDriver.app()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        RecyclerView orgs = popup.getContentView().findViewById(R.id.recyclerView);
        assertTrue(ScreenDriver.visibleTexts(orgs).toString(), ScreenDriver.visibleTexts(orgs).contains("市文联"));

        orgs.getChildAt(0).findViewById(R.id.orgName).performClick();
        ScreenDriver.settle(500);
        assertFalse(popup.isShowing());
        assertTrue(ScreenDriver.describe(main).contains("通知公告"));
    }
}
