/*
 * Shared helpers for the disk tests. openDisk starts OnlineDiskActivity at the root with the
 * extras the pan entry puts. names reads FileVO entries off a list's adapter, and row finds the
 * on-screen view for a named entry. row relies on names to wait until the entry exists, then
 * forces a layout so the ListView has child views to search.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/** Opens the personal disk as the "pan" entry does and reads its rows. */
public final class DiskScreens {

    private DiskScreens() {}

    public static OnlineDiskActivity openDisk(ScreenDriver driver) {
        Intent open = new Intent(ScreenDriver.app(), OnlineDiskActivity.class);
        // Path id "0" is the root folder, the same one the tests read back with
        // PanRequests.names("0").
        open.putExtra(PanHelper.CURRENT_PATH_ID, "0");
        open.putExtra(PanHelper.CURRENT_PATH_NAME, "网盘");
        return (OnlineDiskActivity) driver.follow(open);
    }

    /** The names of the file and folder rows a list shows, headers left out. */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter is re-read on each pass and a null adapter yields an empty list, so this can
        // be polled before the list is filled; items that are not FileVO are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileVO) {
                names.add(((FileVO) item).getName());
            }
        }
        return names;
    }

    /** Lays the list out and returns the row view that shows the named entry. */
    public static View row(ListView list, String name) {
        assertTrue(name + " not listed", ScreenDriver.waitFor(() -> names(list).contains(name), 5000));
        // The list is measured and laid out at 480 by 2000 so it has child rows to search; an
        // entry past that height gets no child view and ends in the AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisiblePosition + i, and that offset maps the
            // view back to its item.
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof FileVO && name.equals(((FileVO) item).getName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " has no row");
    }
}
