/*
 * Checks the navigation intent built for a map app and the coordinate conversion. openAmapNavi
 * starts an ACTION_VIEW intent aimed at one package and builds its URI from the arguments.
 * transformCoordinate returns a pair of latitude and longitude. A plain activity set up through
 * Robolectric is the only host needed.
 */
package com.neusoft.snap.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The navigation request handed to the Amap app, and the Baidu to Amap coordinate change. */
@RunWith(AppTestRunner.class)
public class MapNavigationUtilsTest {

    @Test
    public void amapNavigationUriCarriesThePlaceOnlyWhenNamed() {
        // A bare activity is enough, since only the intent it would start is read back.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        MapNavigationUtils.openAmapNavi(app, "snap", "故宫", 39.9, 116.4, "0", "2");
        Intent named = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, named.getAction());
        assertEquals("com.autonavi.minimap", named.getPackage());
        assertEquals("androidamap://navi?sourceApplication=snap&poiname=故宫&lat=39.9&lon=116.4&dev=0&style=2",
                named.getData().toString());

        MapNavigationUtils.openAmapNavi(app, "snap", "", 39.9, 116.4, "0", "2");
        // With an empty name the poiname parameter is left out altogether, not sent as empty.
        assertEquals("androidamap://navi?sourceApplication=snap&lat=39.9&lon=116.4&dev=0&style=2",
                shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void baiduCoordinatesMoveBackByTheBaiduOffset() {
        // The result array holds latitude first and longitude second.
        double[] amap = MapNavigationUtils.transformCoordinate(39.915, 116.404);
        // Beijing's Baidu point lies about 0.006 north and 0.0064 east of the same place on Amap
        assertEquals(39.90886, amap[0], 0.0001);
        assertEquals(116.39763, amap[1], 0.0001);
    }
}
