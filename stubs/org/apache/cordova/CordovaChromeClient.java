/*
 * Stand-in for the Cordova 2.x Java framework (org.apache.cordova), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;

/** The page's way into Java: prompt(argsJson, "gap:" + [service, action, callbackId]). */
public class CordovaChromeClient extends WebChromeClient {
    public static final int FILECHOOSER_RESULTCODE = 5173;
    private static final String TAG = "CordovaChromeClient";
    protected CordovaInterface cordova;
    protected CordovaWebView appView;
    private ValueCallback<Uri> mUploadMessage;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only the gap: prefix is checked here, and other prompts return false to the WebView's
        // own dialog; Cordova 2.x also checks the page URL against the white list and shows its
        // own dialog.
        if (defaultValue == null || !defaultValue.startsWith("gap:")) {
            return false;
        }
        try {
            JSONArray call = new JSONArray(defaultValue.substring(4));
            appView.pluginManager.exec(call.getString(0), call.getString(1), call.getString(2), message);
        } catch (JSONException e) {
            LOG.e(TAG, "Bad bridge call: " + defaultValue);
        }
        // Always confirms an empty string, unlike Cordova 2.x, which confirms the text that exec
        // returns.
        result.confirm("");
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LOG.d(TAG, consoleMessage.message());
        return true;
    }

    /** The page's file input: the picked file comes back through request code 5173. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        cordova.getActivity().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
    }

    public ValueCallback<Uri> getValueCallback() {
        return mUploadMessage;
    }
}
