/*
 * Drives the gesture-lock flow end to end: it logs in, opens the settings screens in turn, creates
 * a pattern in the create dialog, and then checks the unlock dialog against that pattern. The test
 * and the draw helper share only the dialogs' views. draw turns cell numbers into touch events on
 * a grid that is already laid out, so each draw call comes after a settle that lets the dialog lay
 * out its views.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog;
import com.neusoft.snap.security.screenlock.view.ScreenLockDialog;
import com.neusoft.snap.security.screenlock.view.ScreenLockPatternView;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The gesture lock: switched on in the security settings, a pattern is drawn and confirmed; the
 * unlock dialog takes that pattern, and each wrong one counts the chances down.
 */
@RunWith(AppTestRunner.class)
public class SecuritySettingFragmentTest {

    @Test
    public void drawnAndConfirmedPatternUnlocksAndWrongOnesCountDown() {
        // Permissions and login come before any activity starts, so the settings screens open as
        // the logged-in user.
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity mine = driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
        mine.findViewById(R.id.setting).performClick();
        // followNext waits up to the given milliseconds for the next started activity; each click
        // here opens the next settings page.
        driver.followNext(1000).findViewById(R.id.row_finger_print_setting).performClick();
        Activity settings = driver.followNext(1000);
        settings.findViewById(R.id.row_screen_lock_management).performClick();
        ScreenDriver.settle(300);

        // The create dialog is reached through its static instance because the click opened it
        // without handing back a reference.
        CreateScreenLockDialog create = CreateScreenLockDialog.getInstance();
        assertEquals("请绘制手势密码，至少连接3个点", ((TextView) create.findViewById(R.id.gesturepwd_create_text)).getText().toString());
        assertEquals("手势密码用于解锁文联", ((TextView) create.findViewById(R.id.hint_text)).getText().toString());
        ScreenLockPatternView createGrid = create.findViewById(R.id.gesturepwd_create_lockview);
        // The same four cells are drawn twice: the first draw sets the pattern and the second
        // confirms it.
        draw(createGrid, 0, 1, 2, 5);
        ScreenDriver.settle(300);
        draw(createGrid, 0, 1, 2, 5);
        // The longer wait gives the dialog time to close after the confirming draw, before its
        // state is checked.
        ScreenDriver.settle(1500);
        assertFalse(create.isShowing());
        assertTrue(FingerprintUtil.isScreenLockEnabled());

        ScreenLockDialog unlock = new ScreenLockDialog(settings);
        unlock.show();
        ScreenDriver.settle(300);
        ScreenLockPatternView grid = unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        // A pattern that differs from the saved one counts as a wrong try; after one, the hint
        // must show the digit 4.
        draw(grid, 0, 3, 6);
        ScreenDriver.settle(300);
        TextView hint = unlock.findViewById(R.id.hint_text);
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("4"));
        draw(grid, 0, 1, 2, 5);
        ScreenDriver.settle(300);
        assertFalse(unlock.isShowing());
        // A correct pattern closes the dialog and clears its static instance, so a later lock
        // starts fresh.
        assertNull(ScreenLockDialog.getInstance());
    }

    /** Drags a finger over the grid's cells, numbered 0..8 row by row. */
    static void draw(ScreenLockPatternView grid, int... cells) {
        // Side of one cell in a three-by-three grid; on a 300 by 300 grid it is 100, so cell 5
        // (row 1, column 2) is touched at x = 250, y = 150.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        // An unmeasured grid has zero size, which would put every touch at the origin.
        assertTrue("grid not laid out", cell > 0);
        // All events share this down time; event times step by 10 ms, so up to nine cells stay
        // below the up event at t + 100.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * cell;
            float y = (cells[i] / 3 + 0.5f) * cell;
            // Only the first cell is a press; later cells are moves that drag the finger on.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
        }
        // The release is at the last cell; with no cells given, this index is out of range and the
        // call throws.
        int last = cells[cells.length - 1];
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP,
                (last % 3 + 0.5f) * cell, (last / 3 + 0.5f) * cell, 0));
    }
}
