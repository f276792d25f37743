/*
 * Publishes feed posts through the publish screen and follows them through the list, detail, map
 * and image screens. The first test covers text only, with a like, a favourite and a comment. The
 * second fixes a GPS location and replaces the device geocoder with one that returns a single
 * place. It then attaches that place and a picture, and checks the upload, the map intent's
 * coordinates and the image URL.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.ImageShowActivity;
import com.neusoft.snap.activities.LocationMapActivity;
import com.neusoft.snap.activities.feed.FeedDetailActivity;
import com.neusoft.snap.activities.feed.FeedListActivity;
import com.neusoft.snap.activities.feed.ReleaseTrendsActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The feed: a post made from the list's publish button is listed, its detail takes a like, a
 * favourite and a comment; a post with a picture and a place opens the map and the picture.
 */
@RunWith(AppTestRunner.class)
public class FeedListFragmentTest {

    @Test
    public void postedFeedIsListedAndItsDetailTakesLikesAndComments() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity list = driver.start(FeedListActivity.class);
        // The list's right header button opens the publish screen.
        list.findViewById(R.id.headRightBtn).performClick();

        ReleaseTrendsActivity release = (ReleaseTrendsActivity) driver.followNext(2000);
        ((EditText) release.findViewById(R.id.releasetrendsedittext)).setText("今天去看了画展");
        ((SnapTitleBar) release.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The publish screen finishes only after a successful send, so finishing is taken as the
        // sign that the post went through.
        assertTrue("not published", ScreenDriver.waitFor(release::isFinishing, 5000));

        // A new list activity is started so the feed is loaded again and includes the new post.
        list = driver.start(FeedListActivity.class);
        View content = list.findViewById(android.R.id.content);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(content, "今天去看了画展") != null, 5000));
        // The row is looked up again because the lambda's result is not kept.
        ScreenDriver.rowWithText(content, "今天去看了画展").performClick();

        FeedDetailActivity detail = (FeedDetailActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(detail.findViewById(R.id.feedTxt), "画展") != null, 5000));
        // Like and favourite are clicked before the comment; the favourite is checked later
        // through the favourites list.
        detail.findViewById(R.id.lay_favor).performClick();
        detail.findViewById(R.id.lay_collect).performClick();
        ((EditText) detail.findViewById(R.id.et_com)).setText("很不错");
        detail.findViewById(R.id.bt_support).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(detail.findViewById(R.id.mListView), "很不错") != null, 5000));
        // This is an exact entry match in the request list, unlike the substring checks on
        // toString() elsewhere.
        assertTrue(AppTestRunner.server().requests().contains("POST /snap-app-im/mobile/feed/support"));

        // the favourites list now holds the post
        list = driver.start(FeedListActivity.class);
        // favoriteFeedTxt switches the fresh list to the favourites feed.
        list.findViewById(R.id.favoriteFeedTxt).performClick();
        View favorites = list.findViewById(android.R.id.content);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(favorites, "今天去看了画展") != null, 5000));
    }

    /** The device geocoder: one place near every point. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets the app query it instead of treating it as
            // unavailable.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.CHINA);
            place.setFeatureName("市美术馆");
            place.setLatitude(latitude + 0.01);
            place.setLongitude(longitude + 0.01);
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void postWithPictureAndPlaceShowsThemOnMapAndImageScreens() throws Exception {
        ScreenDriver.grantPermissions();
        // A GPS fix is simulated and its provider enabled before the list opens, so the place
        // search has a location to start from.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) ScreenDriver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity list = driver.start(FeedListActivity.class);
        list.findViewById(R.id.headRightBtn).performClick();

        ReleaseTrendsActivity release = (ReleaseTrendsActivity) driver.followNext(2000);
        ((EditText) release.findViewById(R.id.releasetrendsedittext)).setText("新作品展出");
        release.findViewById(R.id.release_position_btn).performClick();
        Dialog places = ShadowDialog.getLatestDialog();
        ListView placeList = places.findViewById(R.id.positionlistview);
        // Places arrive from the geocoder asynchronously, so the list's adapter is polled until it
        // holds at least one entry.
        assertTrue(ScreenDriver.waitFor(() -> placeList.getAdapter().getCount() > 0, 5000));
        // With a null view, position 0 picks the single place that the geocoder returned.
        placeList.performItemClick(null, 0, 0);
        release.findViewById(R.id.release_photo_btn).performClick();
        ScreenDriver.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.sele_img_photo_btn).performClick();
        // The picker's intent is captured, and the picker's result is then delivered for it with
        // receiveResult. The result's "outputList" carries the path of one picture file.
        Intent pick = driver.nextStarted();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(ScreenDriver.pictureFile("work.png").getPath());
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", picked));
        ((SnapTitleBar) release.findViewById(R.id.title_bar)).getRightLayout().performClick();
        assertTrue("not published", ScreenDriver.waitFor(release::isFinishing, 5000));
        // The upload log must name the picture file, which shows that the attachment was sent with
        // the post.
        assertTrue(AppTestRunner.server().uploads().contains("work.png"));

        list = driver.start(FeedListActivity.class);
        View content = list.findViewById(android.R.id.content);
        // The place name appears in the list row and is the view that opens the map.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(content, "市美术馆") != null, 5000));
        ScreenDriver.findText(content, "市美术馆").performClick();
        Activity map = driver.followNext(2000);
        assertEquals(LocationMapActivity.class, map.getClass());
        // 39.9 from the fix plus the geocoder's 0.01 gives 39.91, compared within 1e-6.
        assertEquals(39.91, map.getIntent().getDoubleExtra("latitude", 0), 1e-6);

        Activity again = driver.start(FeedListActivity.class);
        View rows = again.findViewById(android.R.id.content);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(rows, "新作品展出") != null, 5000));
        ScreenDriver.rowWithText(rows, "新作品展出").performClick();
        FeedDetailActivity detail = (FeedDetailActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(detail.findViewById(R.id.feedTxt), "新作品") != null, 5000));
        // Clicking the post's picture opens the image viewer, whose URL must point at the test
        // server.
        detail.findViewById(R.id.imgFeed).performClick();
        ImageShowActivity image = (ImageShowActivity) driver.followNext(2000);
        assertTrue(image.getIntent().getStringExtra("imageUrl").startsWith(AppTestRunner.server().baseUrl()));
    }
}
