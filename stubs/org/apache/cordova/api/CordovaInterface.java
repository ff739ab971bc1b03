/*
 * Stand-in for the Cordova 2.x Java framework (org.apache.cordova.api), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/** What a plugin needs of the activity that hosts its web view. */
public interface CordovaInterface {

    /** Starts an activity whose result goes to the plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** Names the plugin that gets the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** Called after the plugins have seen a message that the web view posts. */
    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();
}
