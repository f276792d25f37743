// Stand-in for the Baidu map SDK's search service (plain stand-in): a forward geocoding answer.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
