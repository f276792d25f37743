/*
 * Opens GroupFileActivity with group-chat extras for group g1 at its root. It feeds back a picker
 * result as if one file had been chosen, then checks that the file lands in the group's space and
 * not in the user's own disk. The picker never runs: its intent is taken from the shadow and
 * answered directly with an "outputList" of paths.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.zalteto.cflac.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** A group's files, opened from the group chat: a picked file is uploaded into the group's space. */
@RunWith(AppTestRunner.class)
public class GroupFileActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadsIntoTheGroupSpace() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // the extras the group chat's file entry puts
        Intent open = new Intent(ScreenDriver.app(), GroupFileActivity.class);
        open.putExtra(PanHelper.CREATOR_ID, "zhangsan");
        open.putExtra(PanHelper.GROUP_ID, "g1");
        open.putExtra(PanHelper.MESSAGE_TYPE, "group");
        open.putExtra(PanHelper.CURRENT_PATH_ID, "0");
        open.putExtra(PanHelper.CURRENT_PATH_NAME, "群文件");
        GroupFileActivity files = (GroupFileActivity) new ScreenDriver().follow(open);

        File f = tmp.newFile("活动方案.pptx");
        Files.write(f.toPath(), "plan".getBytes("UTF-8"));
        files.findViewById(R.id.right_layout).performClick();
        Intent picker = shadowOf(files).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(f.getPath());
        // receiveResult hands the result for that picker intent back to the activity, and this is
        // what triggers the upload the test then waits for.
        shadowOf(files).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));

        ListView list = files.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> DiskScreens.names(list).contains("活动方案.pptx"), 10000));
        // Lists the group's root on the server by groupId and parentId; the first file entry must
        // be the uploaded one.
        JSONObject group = PanRequests.group("filelist", "groupId", "g1", "parentId", "0");
        assertEquals("活动方案.pptx", group.getJSONArray("file").getJSONObject(0).getString("name"));
        // An empty names string for the personal root shows that the upload did not go to the
        // user's own disk.
        assertEquals("", PanRequests.names("0"));
    }
}
