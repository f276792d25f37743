/*
 * Opens the member list of group g1 and waits until its rows name all three members. It then
 * checks that the title shows the group name with the count 3, and that 赵六, who is not in g1, is
 * absent.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The members of the seeded group g1, from the server's member list. */
@RunWith(AppTestRunner.class)
public class TalkGroupMemActivityTest {

    @Test
    public void listsTheGroupsMembers() {
        TalkGroupMemActivity members = (TalkGroupMemActivity) ChatScreens.open(new ScreenDriver(),
                host -> ContactUtils.openTalkGroupMembers(host, "g1", "办公室群", "zhangsan"));
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(members.findViewById(R.id.groupmember_list))
                .containsAll(java.util.List.of("张三", "李四", "王五")), 5000));
        // The describe() text serves as the failure message.
        assertTrue(ScreenDriver.describe(members), ScreenDriver.describe(members).contains("办公室群(3)"));
        assertTrue(!ChatScreens.rows(members.findViewById(R.id.groupmember_list)).contains("赵六"));
    }
}
