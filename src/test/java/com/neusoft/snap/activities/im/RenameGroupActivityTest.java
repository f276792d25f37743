/*
 * Opens the settings of group g1 through ContactUtils, taps the name row to reach the rename
 * screen, types a new name and confirms, then checks the result in two places: a separate login as
 * lisi reads g1 from the group endpoint, and the settings screen, still open, must come to show
 * the new name.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.AppTestRunner;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Renaming group g1 from its settings: the server keeps the new name and the settings show it. */
@RunWith(AppTestRunner.class)
public class RenameGroupActivityTest {

    @Test
    public void renamesTheGroup() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        TalkGroupDetailInfoActivity detail = (TalkGroupDetailInfoActivity) ChatScreens.open(driver,
                host -> ContactUtils.openTalkGroupDetail(host, "g1", "办公室群", "zhangsan"));
        detail.findViewById(R.id.formrow_group_name).performClick();
        RenameGroupActivity rename = (RenameGroupActivity) driver.followNext(3000);

        ((EditText) rename.findViewById(R.id.groupname)).setText("文联办公室");
        ScreenDriver.settle(200);
        rename.findViewById(R.id.finishbtn).performClick();
        assertTrue(ScreenDriver.waitFor(rename::isFinishing, 5000));
        // The name is read back as a different member, so a pass shows that it reached the server
        // and not only this client's state.
        assertTrue(OtherUser.logIn("lisi", "123456").call("/snap-app-im/group/basic", "groupList", "g1").contains("文联办公室"));
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("文联办公室"), 5000));
    }
}
