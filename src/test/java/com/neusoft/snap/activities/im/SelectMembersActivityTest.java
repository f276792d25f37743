/*
 * Opens the member picker through ContactUtils.createChatGroup, waits until the friend rows have
 * loaded, and tracks the confirm button's count as rows are tapped. Confirming starts the group
 * chat screen, and the name in its intent must list only the user and the members still picked.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The member picker in multi-select mode: tapping friends' rows selects them, confirming creates the group. */
@RunWith(AppTestRunner.class)
public class SelectMembersActivityTest {

    private final ScreenDriver driver = new ScreenDriver();

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void pickedFriendsFormTheNewGroup() {
        Activity picker = ChatScreens.open(driver, host -> ContactUtils.createChatGroup(host, null, null, "1"));
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "王五") != null, 5000));
        TextView save = picker.findViewById(R.id.select_members_bottom_save);
        // Nothing is picked yet, so the button reads 确定(0); the number in brackets is the count of
        // picked rows.
        assertEquals("确定(0)", save.getText().toString());

        ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "李四").performClick();
        ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "王五").performClick();
        assertEquals("确定(2)", save.getText().toString());
        // a second tap takes the pick back
        ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "王五").performClick();
        // Tapping 王五 a second time drops him, so the count goes from 2 to 1 and only 李四 is left to
        // join the group.
        assertEquals("确定(1)", save.getText().toString());

        save.performClick();
        TalkGroupChatActivity chat = (TalkGroupChatActivity) driver.followNext(5000);
        // the server made the group of the user and the one friend still picked
        assertEquals("张三、李四", chat.getIntent().getStringExtra("name"));
        // The picker must close itself once the group chat has opened.
        assertTrue(picker.isFinishing());
    }
}
