/*
 * Stand-in for the Cordova 2.x Java framework (org.apache.cordova.api), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

/** Sends a plugin's results back to the page callback named by callbackId. */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /** The page runs cordova.callbackFromNative(id, success, status, [message], keepCallback). */
    public void sendPluginResult(PluginResult result) {
        boolean success = result.getStatus() == PluginResult.Status.OK || result.getStatus() == PluginResult.Status.NO_RESULT;
        webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + result.getStatus().ordinal() + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");");
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
