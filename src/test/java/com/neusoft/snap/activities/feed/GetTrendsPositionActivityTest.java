package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A new post's audience is picked from the user's organization and groups. */
@RunWith(AppTestRunner.class)
public class GetTrendsPositionActivityTest {

    @Test
    public void pickedOrganizationBecomesThePostsAudience() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        driver.start(FeedListActivity.class).findViewById(R.id.headRightBtn).performClick();
        ReleaseTrendsActivity release = (ReleaseTrendsActivity) driver.followNext(2000);
        release.findViewById(R.id.setpublicbutton).performClick();

        GetTrendsPositionActivity position = (GetTrendsPositionActivity) driver.followNext(2000);
        ListView list = position.findViewById(R.id.trends_position_listview);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(list, "市文联") != null
                && ScreenDriver.findText(list, "办公室群") != null, 5000));
        int row = list.getPositionForView(ScreenDriver.findText(list, "市文联"));
        list.performItemClick(list.getChildAt(row), row, row);
        assertTrue(position.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(position).getResultCode());
        assertEquals("d1", shadowOf(position).getResultIntent().getStringExtra("positionflag"));
        assertEquals("03", shadowOf(position).getResultIntent().getStringExtra("scopeType"));

        shadowOf(release).receiveResult(position.getIntent(), Activity.RESULT_OK, shadowOf(position).getResultIntent());
        assertTrue(ScreenDriver.describe(release).contains("市文联"));
    }
}
