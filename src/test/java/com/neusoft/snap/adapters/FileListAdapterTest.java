/*
 * Checks who gets the manage button on a group's file rows. Two files are used, one owned by lisi
 * and one by zhangsan, with zhangsan logged in. The adapter is built three times, as a plain
 * member, as an admin and as the group's creator, and the visibility of the button is read from
 * freshly inflated rows.
 */
package com.neusoft.snap.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.vo.FileVO;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** In a group's files only the file's owner, the group's creator and its admins get the manage button. */
@RunWith(AppTestRunner.class)
public class FileListAdapterTest {

    @Test
    public void onlyOwnersCreatorAndAdminsManageAGroupFile() {
        ScreenDriver.logIn("zhangsan", "123456");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 is lisi's file and index 1 is zhangsan's own; the assertions below rely on that
        // order.
        List<FileVO> files = new ArrayList<>(Arrays.asList(file("lisi"), file("zhangsan")));

        // zhangsan is a plain member of lisi's group: only his own file
        FileListAdapter member = new FileListAdapter(screen, files, "group", "zhangsan", null, "t1", "lisi",
                Collections.<String>emptyList());
        // A hidden button is INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, more(member, 0));
        assertEquals(View.VISIBLE, more(member, 1));
        // as an admin, or as the group's creator, every file
        FileListAdapter admin = new FileListAdapter(screen, files, "group", "zhangsan", null, "t1", "lisi",
                Collections.singletonList("zhangsan"));
        assertEquals(View.VISIBLE, more(admin, 0));
        // Here zhangsan is passed as the creator with no admins, and that alone shows the button
        // on lisi's file.
        FileListAdapter creator = new FileListAdapter(screen, files, "group", "zhangsan", null, "g1", "zhangsan",
                Collections.<String>emptyList());
        assertEquals(View.VISIBLE, more(creator, 0));
    }

    /**
     * Builds a four-byte text file whose owner and creator are both the given user; the id and uid
     * are derived from the name, for example pf-lisi and u-lisi.
     */
    private static FileVO file(String owner) {
        FileVO f = new FileVO();
        f.setId("pf-" + owner);
        f.setUid("u-" + owner);
        f.setName(owner + ".txt");
        f.setType("txt");
        f.setFileType("file");
        f.setSizeInBytes("4");
        f.setOwner(owner);
        f.setCreator(owner);
        return f;
    }

    /**
     * Inflates a new row for each call with a fresh parent and a null convertView, so no earlier
     * row's visibility carries over.
     */
    private static int more(FileListAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(ScreenDriver.app());
        return adapter.getView(position, null, parent).findViewById(R.id.iv_filemore).getVisibility();
    }
}
