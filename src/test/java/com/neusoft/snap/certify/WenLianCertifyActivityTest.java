/*
 * Follows an uncertified account from the contacts tab into the certification entry, and from
 * there to both forms. The organisation row asks the server for the certification info before it
 * opens the entry screen. On the entry screen, the member button starts the state page and the
 * worker button opens the worker form, because no worker application exists yet.
 */
package com.neusoft.snap.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.certify.MemCertifyState.MemCertifyStateActivity;
import com.neusoft.snap.certify.WorkerCertifyInfo.WorkerCertifyInfoActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The certification entry: reached from the contacts tab by an uncertified user. */
@RunWith(AppTestRunner.class)
public class WenLianCertifyActivityTest {

    @Test
    public void uncertifiedUserIsLedToTheCertificationForms() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_address_list).performClick();
        // The tab is given time to build its views before the organisation row is clicked.
        ScreenDriver.settle(1000);
        // The organisation entry asks the server whether the user is certified first.
        main.findViewById(R.id.ll_dept).performClick();
        Activity entry = driver.followNext(5000);
        assertEquals(WenLianCertifyActivity.class, entry.getClass());
        // The recorded request shows the info check took place, not only that the entry screen
        // opened.
        assertTrue(AppTestRunner.server().requests().stream().anyMatch(r -> r.endsWith("/co/certify/authc/info")));

        entry.findViewById(R.id.certify_up).performClick();
        // Only the started intent is checked; the state page itself is not run.
        assertEquals(MemCertifyStateActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        // The worker certification has not been applied for, so its form opens.
        entry.findViewById(R.id.certify_down).performClick();
        assertEquals(WorkerCertifyInfoActivity.class, driver.followNext(5000).getClass());
    }
}
