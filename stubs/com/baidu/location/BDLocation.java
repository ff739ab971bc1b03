/*
 * Stand-in for the old Baidu location SDK (com.baidu.location, v2.9), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package com.baidu.location;

/** One report of the client: a result code and, for a fix, its position. */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
