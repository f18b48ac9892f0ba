// Stand-in for the Baidu map SDK's geocode result (its searches need Baidu's service).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private String address;
    private LatLng location;

    public GeoCodeResult(ERRORNO error) {
        this.error = error;
    }

    public String getAddress() { return address; }
    public LatLng getLocation() { return location; }
}
