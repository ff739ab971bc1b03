/*
 * Stand-in for the Cordova 2.x Java framework (org.apache.cordova), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.LOG;

/** A web view whose page calls the app's plugins, and gets their answers as javascript. */
public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";
    public PluginManager pluginManager;
    private final CordovaInterface cordova;
    private CordovaChromeClient chromeClient;

    /** context is the hosting CordovaInterface activity; the second context is not used here. */
    public CordovaWebView(Context context, Context applicationContext) {
        super(context);
        this.cordova = (CordovaInterface) context;
        this.pluginManager = new PluginManager(this, cordova);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof CordovaChromeClient) {
            chromeClient = (CordovaChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public CordovaChromeClient getWebChromeClient() {
        return chromeClient;
    }

    /** Runs a script in the page, on the UI thread. */
    public void sendJavascript(final String statement) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                loadUrl("javascript:" + statement);
            }
        });
    }

    /** Tells the plugins, then the activity, of an event such as onPageFinished. */
    public void postMessage(String id, Object data) {
        pluginManager.postMessage(id, data);
        cordova.onMessage(id, data);
    }

    /** Loads a page here when it is a file or white-listed, else in another app. */
    public void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params) {
        LOG.d(TAG, "showWebPage(" + url + ", " + openExternal + ", " + clearHistory + ")");
        if (clearHistory) {
            clearHistory();
        }
        if (!openExternal && (url.startsWith("file://") || Config.isUrlWhiteListed(url))) {
            loadUrl(url);
        } else {
            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void handlePause(boolean keepRunning) {
        pluginManager.onPause(keepRunning);
        if (!keepRunning) {
            pauseTimers();
        }
    }

    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
        pluginManager.onResume(keepRunning);
        resumeTimers();
    }

    public void handleDestroy() {
        loadUrl("about:blank");
        pluginManager.onDestroy();
    }
}
