/*
 * Replaces the device geocoder with a shadow that returns a fixed list of places. Before each
 * test, it opens zhangsan's chat with lisi, taps the location button and follows the request to
 * the place picker, then drags the map so that three rows are listed. One test picks a nearby
 * place and the other confirms the first entry. Both hand the picker's result back to the chat by
 * hand and look up the location message the server stores.
 */
package com.neusoft.snap.activities.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Sending a place from the chat: the map's nearby places, one picked or the centre's own kept, the location message sent. */
@RunWith(AppTestRunner.class)
@Config(shadows = LocationSelectActivityTest.NearbyPlaces.class)
public class LocationSelectActivityTest {

    /** The device's geocoder: the places it knows, nearest first, whatever point is asked. */
    @Implements(Geocoder.class)
    public static class NearbyPlaces {
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Geocoder.isPresent() reports true, so any code that checks for a geocoder goes on to
            // call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the point asked and returns a copy of the first maxResults places;
            // maxResults 1 gives only 故宫博物院, and 0 gives an empty list.
            return new ArrayList<>(PLACES.subList(0, Math.min(maxResults, PLACES.size())));
        }
    }

    private ChatActivity chat;
    private ShadowActivity.IntentForResult pick;
    private LocationSelectActivity select;
    private ListView list;

    /**
     * Every place shares the same admin fields; only the feature name, the first address line and
     * the coordinates vary.
     */
    private static Address place(String name, String line, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("北京市");
        a.setLocality("北京市");
        a.setSubLocality("东城区");
        a.setThoroughfare("景山前街");
        a.setSubThoroughfare("4号");
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    @After
    public void logOut() {
        com.neusoft.nmaf.im.ImLoginManager.getInstance().logout(null);
        com.neusoft.nmaf.im.ImLoginManager.getInstance().clearLoginState();
    }

    /** zhangsan's chat with lisi, its location button, and the map dragged so the places around are listed. */
    @Before
    public void openThePlacesAround() {
        NearbyPlaces.PLACES.clear();
        NearbyPlaces.PLACES.add(place("故宫博物院", "北京市东城区景山前街4号", 39.9163, 116.3972));
        NearbyPlaces.PLACES.add(place("景山公园", "北京市西城区景山西街44号", 39.9254, 116.3967));
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ContactUtils.openChat(host, target);
        // The host only records the started intent; following it creates the real chat screen.
        chat = (ChatActivity) driver.follow(shadowOf(host).getNextStartedActivity());

        chat.findViewById(R.id.tv_location).performClick();
        ScreenDriver.settle(300);
        pick = shadowOf(chat).getNextStartedActivityForResult();
        // The chat starts the picker for a result with request code 4, and the same intent is used
        // later to return that result.
        assertEquals(4, pick.requestCode);
        select = (LocationSelectActivity) driver.follow(pick.intent);

        // the user drags the map: the places around its new centre are listed
        drag(select.findViewById(R.id.location_map_view));
        list = select.findViewById(R.id.location_list_view_around);
        // The geocoder supplies two places, so the third row is the extra first entry that the
        // later checks read.
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
    }

    @Test
    public void pickedNearbyPlaceIsSentToTheChat() {
        // Row 0's first text matches the joined admin fields: 北京市 + 北京市 + 东城区 + 景山前街 + 4号.
        assertEquals("北京市北京市东城区景山前街4号", ScreenDriver.visibleTexts(list.getAdapter().getView(0, null, list)).get(0));
        assertEquals("[景山公园, 北京市西城区景山西街44号]", ScreenDriver.visibleTexts(list.getAdapter().getView(2, null, list)).toString());

        // Position 2 and id 2 select 景山公园, the second geocoder place, as the place to send.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        select.findViewById(R.id.right_layout).performClick();
        assertTrue(select.isFinishing());
        // The picker's result code and intent are delivered to the chat by hand, as if the picker
        // had returned.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertTrue("location not stored by the server", ScreenDriver.waitFor(() -> sentLocation("景山公园") != null, 5000));
        JsonObject fmfb = sentLocation("景山公园").getAsJsonObject("message").getAsJsonObject("file");
        // The stored location is the picked place's latitude and longitude, joined by a comma.
        assertEquals("39.9254,116.3967", fmfb.get("location").getAsString());
        assertTrue(fmfb.get("info").getAsString(), fmfb.get("info").getAsString().contains("景山公园"));
    }

    @Test
    public void preselectedCurrentPlaceIsSentWithItsAddress() {
        // the first entry, the centre's own address, is chosen already: the user confirms at once
        select.findViewById(R.id.right_layout).performClick();
        assertTrue(select.isFinishing());
        shadowOf(chat).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        String here = "北京市北京市东城区景山前街4号";
        assertTrue("location not stored by the server", ScreenDriver.waitFor(() -> sentLocation(here) != null, 5000));
        // Here info is parsed as JSON; both its name and its address hold the joined address
        // string.
        JsonObject info = JsonParser.parseString(sentLocation(here).getAsJsonObject("message").getAsJsonObject("file")
                .get("info").getAsString()).getAsJsonObject();
        assertEquals(here, info.get("name").getAsString());
        assertEquals(here, info.get("address").getAsString());
    }

    /** The location message the server holds whose place info names the text, or null. */
    private static JsonObject sentLocation(String place) {
        // Matches on a substring of the info text and skips file parts that have no from field.
        for (JsonObject m : AppTestRunner.server().messages()) {
            JsonObject fmfb = m.getAsJsonObject("message").getAsJsonObject("file");
            if (fmfb != null && fmfb.has("from") && "location".equals(fmfb.get("from").getAsString())
                    && fmfb.get("info").getAsString().contains(place)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Sends one touch gesture: down at (100,100), two moves that end at (220,180) within 150 ms,
     * then up at that point.
     */
    private static void drag(MapView map) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 140, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 220, 180, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 220, 180, 0));
    }
}
