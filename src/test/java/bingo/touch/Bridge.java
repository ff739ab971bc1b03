package bingo.touch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import bingo.touch.core.refect.BTActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts an activity as Android does and calls plugins as the page does. */
public final class Bridge {
    private static int nextId;

    /** A plugin's answer, as the page's cordova.callbackFromNative gets it. */
    public static final class Result {
        public final boolean success;
        public final int status;
        public final Object message;

        Result(JSONArray args) throws Exception {
            success = args.getBoolean(1);
            status = args.getInt(2);
            message = args.getJSONArray(3).get(0);
        }

        public String toString() {
            return (success ? "success " : "error ") + status + " " + message;
        }
    }

    /** Starts the activity with the intent and lets its first page finish loading. */
    public static <T extends BTActivity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        pageFinished(activity.appView);
        return activity;
    }

    /** The engine's callbacks for the page the web view loaded last. */
    public static void pageFinished(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /** Runs what the main looper has queued, timers up to now included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls service.action(args) through the web view's prompt entry; returns the callback id. */
    public static String call(WebView view, String service, String action, Object... args) {
        String callbackId = service + (++nextId);
        String gap = "gap:" + new JSONArray().put(service).put(action).put(callbackId);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "", new JSONArray(java.util.Arrays.asList(args)).toString(), gap, result);
        return callbackId;
    }

    /** Waits up to 10 s, stepping the main looper task by task, for the answer to callbackId on the web view. */
    public static Result result(WebView view, String callbackId) throws Exception {
        String prefix = "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ",";
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                String call = url.substring("javascript:cordova.callbackFromNative(".length(), url.length() - 2);
                return new Result(new JSONArray("[" + call + "]"));
            }
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        throw new AssertionError("no answer to " + callbackId + "; last url " + shadowOf(view).getLastLoadedUrl());
    }
}
