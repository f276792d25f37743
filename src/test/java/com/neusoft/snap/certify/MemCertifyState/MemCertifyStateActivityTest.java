/*
 * Checks that the certification state page lists all 14 associations for an account with no
 * certification, that half of the visible texts are the uncertified label, and that tapping an
 * association opens the member form with that association's code.
 */
package com.neusoft.snap.certify.MemCertifyState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.certify.MemCertifyInfo.MemCertifyInfoActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;

/** My certifications: the 14 associations with the user's state in each. */
@RunWith(AppTestRunner.class)
public class MemCertifyStateActivityTest {

    @Test
    public void uncertifiedAssociationOpensItsForm() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("lisi", "123456");
        ScreenDriver driver = new ScreenDriver();
        MemCertifyStateActivity states = driver.start(MemCertifyStateActivity.class);
        RecyclerView grid = states.findViewById(R.id.mem_certify_recycler);
        // The grid is filled from the info request, so the test waits until the server has
        // recorded that request.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().contains("POST /co/certify/authc/info"), 5000));
        ScreenDriver.settle(500);
        assertEquals(14, grid.getAdapter().getItemCount());
        List<String> texts = ScreenDriver.visibleTexts(grid);
        assertTrue(texts.toString(), texts.contains("戏剧家协会"));
        // Each visible cell shows a name and a state, so when every association is uncertified the
        // state label makes up exactly half of the texts.
        assertEquals(texts.size() / 2, Collections.frequency(texts, "未认证"));

        grid.getChildAt(0).performClick();
        Intent form = driver.nextStarted();
        assertEquals(MemCertifyInfoActivity.class.getName(), form.getComponent().getClassName());
        // The first association's code must arrive in the form as the orgDict extra.
        assertEquals("wl01", form.getStringExtra("orgDict"));
    }
}
