/*
 * Checks the overflow path of search. A SearchResultFragment for "文联" is placed in a bare
 * FragmentActivity, and its more-official-accounts view must become visible. Clicking that view
 * opens OfficialAccountSearchActivity, which must list four matching accounts. Tapping one row
 * opens the detail screen for that account's id, and the screen must then contain a known message
 * text.
 */
package com.neusoft.snap.activities.officialAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.fragments.SearchResultFragment;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** More than three matching official accounts: "more" lists them all, and each opens its profile. */
@RunWith(AppTestRunner.class)
public class OfficialAccountSearchActivityTest {

    @Test
    public void moreLinkListsAllMatchesAndOpensOne() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        FragmentActivity main = driver.start(FragmentActivity.class);
        // Replacing the activity's content view is enough to host the fragment, so no app screen
        // is needed around it.
        main.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, SearchResultFragment.newInstance("文联", 0)).commit();
        // The view may not exist until the fragment has inflated, so the null check runs before
        // the visibility test.
        assertTrue(ScreenDriver.waitFor(() -> main.findViewById(R.id.moreOfficialAccount) != null
                && main.findViewById(R.id.moreOfficialAccount).getVisibility() == View.VISIBLE, 5000));
        main.findViewById(R.id.moreOfficialAccount).performClick();

        OfficialAccountSearchActivity all = (OfficialAccountSearchActivity) driver.followNext(2000);
        View list = all.findViewById(R.id.official_account_search_listview);
        for (String name : new String[] {"市文联发布", "文联服务号", "文联艺术号", "文联培训号"}) {
            // The account name is the assertion message, so a failure says which account was
            // missing.
            assertTrue(name, ScreenDriver.waitFor(() -> ScreenDriver.findText(list, name) != null, 3000));
        }
        View row = ScreenDriver.findText(list, "文联培训号");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        OfficialAccountDetailActivity detail = (OfficialAccountDetailActivity) driver.followNext(2000);
        assertEquals("pa4", detail.getIntent().getStringExtra("id"));
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("培训通知"), 5000));
    }
}
