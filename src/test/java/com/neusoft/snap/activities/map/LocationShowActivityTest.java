/*
 * Posts a location file from lisi to zhangsan on the server, with coordinates and a JSON info
 * naming the place, then logs in as zhangsan and opens the chat with lisi. The place row must show
 * the name from info, and tapping it opens the map screen with that name and address. Navigation
 * opens a sheet, and choosing 百度地图 with no such app installed must end in the toast checked last.
 */
package com.neusoft.snap.activities.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A place a contact sent: tapped in the chat, shown on the map, navigation without a map app. */
@RunWith(AppTestRunner.class)
public class LocationShowActivityTest {

    @After
    public void logOut() {
        ImLoginManager.getInstance().logout(null);
        ImLoginManager.getInstance().clearLoginState();
    }

    @Test
    public void receivedPlaceOpensOnTheMapAndNavigationAsksForAMapApp() {
        JsonObject file = new JsonObject();
        file.addProperty("from", "location");
        file.addProperty("id", "mark-1");
        file.addProperty("ext", "baidu");
        file.addProperty("location", "39.9163,116.3972");
        file.addProperty("info", "{\"name\":\"故宫博物院\",\"address\":\"北京市东城区景山前街4号\"}");
        // The file carries from set to location, the coordinates as latitude,longitude, and info
        // as a JSON string with a name and an address, which the row and the map screen both read.
        AppTestRunner.server().postFile("lisi", "zhangsan", "[位置]", file);

        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUtils.openChat(host, target);
        driver.follow(shadowOf(host).getNextStartedActivity());

        // After the recorded intent has been followed, the chat screen is reached through
        // driver.current().
        ListView list = driver.current().findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> placeRow(list) != null, 5000));
        View row = placeRow(list);
        assertEquals("故宫博物院", ((TextView) row.findViewById(R.id.tv_location_name)).getText().toString());
        row.findViewById(R.id.layout_location).performClick();

        LocationShowActivity show = (LocationShowActivity) driver.followNext(3000);
        assertEquals("故宫博物院", ((TextView) show.findViewById(R.id.location_name)).getText().toString());
        assertEquals("北京市东城区景山前街4号", ((TextView) show.findViewById(R.id.location_address)).getText().toString());

        show.findViewById(R.id.location_show_iv_navigation).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        ArrayList<View> found = new ArrayList<>();
        // Finds the sheet entry by its text 百度地图; found.get(0) throws if no view carries that
        // text.
        sheet.getWindow().getDecorView().findViewsWithText(found, "百度地图", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ScreenDriver.settle(200);
        assertEquals("您还没有安装百度地图", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first adapter row that holds a layout_location view, or null while the adapter
     * is unset or has no such row; the waiting caller relies on that null.
     */
    private static View placeRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.layout_location) != null) {
                return row;
            }
        }
        return null;
    }
}
