/*
 * Stand-in for the old Baidu location SDK (com.baidu.location, v2.9), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package com.baidu.location;

/**
 * How a LocationClient locates. Only the GPS switch and the scan span change what this stand-in
 * does; the other settings are for Baidu's service, which is not rebuilt here, and are ignored.
 */
public class LocationClientOption {
    boolean openGps;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Reports are repeated every span of 1000 ms or more; a shorter span reports once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
    }

    public void setAddrType(String addrType) {
    }

    public void setPriority(int priority) {
    }

    public void setPoiNumber(int poiNumber) {
    }

    public void disableCache(boolean disableCache) {
    }
}
