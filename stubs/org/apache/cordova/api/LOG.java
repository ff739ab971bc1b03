/*
 * Stand-in for the Cordova 2.x Java framework (org.apache.cordova.api), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.apache.cordova.api;

import android.util.Log;

/** Log calls of the framework and its plugins, passed on to android.util.Log. */
public class LOG {
    public static void d(String tag, String s) {
        Log.d(tag, s);
    }

    public static void e(String tag, String s) {
        Log.e(tag, s);
    }

    public static void v(String tag, String s) {
        Log.v(tag, s);
    }

    public static void v(String tag, String s, Object... args) {
        Log.v(tag, String.format(s, args));
    }
}
