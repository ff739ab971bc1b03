/*
 * Stand-in for the old Baidu location SDK (com.baidu.location, v2.9), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package com.baidu.location;

/** Gets the reports of a LocationClient, on the main thread. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
