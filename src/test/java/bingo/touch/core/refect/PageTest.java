/*
 * Exercises the page stack of TemplateActivity under Robolectric. PagePlugin calls push, refresh
 * and pop web views, and the hardware back key pops a page or prompts. Load errors show an error
 * page or a dialog, height changes send keyboard events, and file chooser results reach the page.
 * Each test starts a fresh activity in start() and keeps its first web view in `first` for
 * comparison. Time is moved two ways: wait() advances only the main looper for animations and
 * delayed posts, while nextTap() sleeps real time because the double-click guard reads wall-clock
 * time.
 */
package bingo.touch.core.refect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;

import java.time.Duration;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * The activity under test; its appView field follows the top page's web view as pages are
     * pushed and popped.
     */
    private TemplateActivity a;
    /**
     * The web view the activity started with, kept to check that it is hidden under pushed pages
     * and shown again after a pop.
     */
    private CordovaWebView first;

    @Before
    public void start() {
        // The errorUrl extra makes a failed load show that page instead of a dialog;
        // loadErrorShowsErrorPageOrDialog starts a second activity without it to get the dialog.
        a = Bridge.start(TemplateActivity.class, new Intent().putExtra("errorUrl", "file:///android_asset/www/error.html"));
        first = a.appView;
    }

    /**
     * Advances the Robolectric main looper by virtual time only, so posted animations and delayed
     * callbacks run without real waiting.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A second tap within a second (of wall-clock time) is dropped as a double click. */
    private static void nextTap() throws InterruptedException {
        // Real sleep is needed here, since wait() moves only the looper clock and the guard would
        // still see the previous tap as recent.
        Thread.sleep(1001);
    }

    /** Opens a page as the page's PagePlugin.loadUrl call does, and lets it slide in. */
    private CordovaWebView open(String url, String params, String slideType) throws Exception {
        nextTap();
        JSONObject page = new JSONObject().put("url", url).put("slideType", slideType);
        if (params != null) {
            page.put("params", new JSONObject(params));
        }
        // loadUrl is sent from the current top page's web view, so the new page is pushed above
        // whatever is showing.
        Bridge.call(a.appView, "PagePlugin", "loadUrl", page);
        // The page just pushed is the last element of pageStack; its web view is what the later
        // assertions inspect.
        CordovaWebView view = a.pageStack.lastElement().getWebView();
        // Reports the load as finished; the 400 ms idle after it lets the slide-in complete so
        // visibility has settled before asserting.
        Bridge.pageFinished(view);
        wait(400);
        return view;
    }

    private Object answer(WebView view, String action, Object... args) throws Exception {
        // Bridge.call returns a callback id, and Bridge.result looks up the answer sent for that
        // id on the same view; only its message is kept.
        return Bridge.result(view, Bridge.call(view, "PagePlugin", action, args)).message;
    }

    @Test
    public void loadUrlPushesPageWithParams() throws Exception {
        CordovaWebView second = open("file:///android_asset/www/b.html", "{\"id\":7}", "up");
        assertSame(second, a.appView);
        assertEquals(2, a.pageStack.size());
        assertEquals("up", a.pageStack.peek().getSlideType());
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        String url = shadowOf(second).getLastLoadedUrl();
        // The loaded URL carries a randomId query parameter added to the requested one, so only
        // its prefix is fixed.
        assertTrue(url, url.startsWith("file:///android_asset/www/b.html?randomId="));
        assertEquals(url, answer(second, "getCurrentUri"));
        assertEquals(7, ((JSONObject) answer(second, "getPageParams")).getInt("id"));
        // An unknown slide type such as "sideways" is stored as "left", and a URL that already has
        // a query gets randomId joined with & rather than ?.
        CordovaWebView third = open("file:///android_asset/www/c.html?x=1", null, "sideways");
        assertEquals("left", a.pageStack.peek().getSlideType());
        assertTrue(shadowOf(third).getLastLoadedUrl().startsWith("file:///android_asset/www/c.html?x=1&randomId="));
        // Without params, getPageParams answers the string "{}" rather than a JSONObject.
        assertEquals("{}", answer(third, "getPageParams"));
    }

    @Test
    public void refreshReloadsWithoutSwitching() throws Exception {
        CordovaWebView second = open("file:///android_asset/www/b.html", null, "left");
        // refresh reloads the same web view once; after its load finishes it stays on top and
        // visible, with no page pushed.
        Bridge.call(second, "PagePlugin", "refresh");
        assertEquals(1, shadowOf(second).getReloadInvocations());
        Bridge.pageFinished(second);
        wait(400);
        assertSame(second, a.appView);
        assertEquals(View.VISIBLE, second.getVisibility());
    }

    @Test
    public void backRunsScriptOnPreviousPageThenFinishes() throws Exception {
        CordovaWebView second = open("file:///android_asset/www/b.html", null, "none");
        // Without this second sleep, the back call would follow the tap made inside open() too
        // closely and be dropped.
        nextTap();
        // back pops and destroys the second page; the script is then handed to the first page in a
        // javascript: URL beginning window.callbackWakeUp=, which appears only after the extra 100
        // ms.
        Bridge.call(second, "PagePlugin", "back", "reloadList()");
        wait(400);
        assertSame(first, a.appView);
        assertEquals(1, a.pageStack.size());
        assertEquals(View.VISIBLE, first.getVisibility());
        assertTrue(shadowOf(second).wasDestroyCalled());
        wait(100);
        assertTrue(shadowOf(first).getLastLoadedUrl().startsWith("javascript:window.callbackWakeUp="));
        nextTap();
        // With only one page left, back with an empty script finishes the activity.
        Bridge.call(first, "PagePlugin", "back", "");
        assertTrue(a.isFinishing());
    }

    @Test
    public void hardwareBackPopsPageThenAsksAgain() throws Exception {
        CordovaWebView second = open("file:///android_asset/www/b.html", null, "none");
        nextTap();
        // The key-up handler returns true, consuming the key, when it pops a page.
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        wait(400);
        assertSame(first, a.appView);
        // Unlike PagePlugin back, this pop is checked only for hiding the popped web view, not for
        // destroying it.
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(1, a.pageStack.size());
        nextTap();
        // On the last page the back key does not finish the activity; it shows a toast asking for
        // a second press.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次将退出应用!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void loadErrorShowsErrorPageOrDialog() {
        // In the activity started with errorUrl, a failed load loads that page into the same web
        // view.
        shadowOf(first).getWebViewClient().onReceivedError(first, -6, "refused", "http://127.0.0.1/x");
        wait(10);
        assertEquals("file:///android_asset/www/error.html", shadowOf(first).getLastLoadedUrl());

        // Started without errorUrl, the same error shows an AlertDialog whose message joins
        // description and failing URL, and the web view is hidden.
        TemplateActivity b = Bridge.start(TemplateActivity.class, new Intent());
        shadowOf(b.appView).getWebViewClient().onReceivedError(b.appView, -6, "refused", "http://127.0.0.1/x");
        wait(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("refused (http://127.0.0.1/x)", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, b.appView.getVisibility());
    }

    @Test
    public void softKeyboardSendsEvents() {
        // The first measure sets the baseline; a drop from 800 to 500 is read as the keyboard
        // showing, and a return to 800 as hiding.
        resize(800);
        resize(500);
        assertEquals("javascript:cordova.fireDocumentEvent('showkeyboard');", shadowOf(first).getLastLoadedUrl());
        resize(800);
        assertEquals("javascript:cordova.fireDocumentEvent('hidekeyboard');", shadowOf(first).getLastLoadedUrl());
    }

    private void resize(int height) {
        // Marks the root for layout so the measure below runs again with the new height.
        a.root.requestLayout();
        // Width is held at 480; only the height changes between calls.
        a.root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void fileUploadResultReachesPage() {
        Uri[] picked = new Uri[1];
        // The lambda records the Uri that the chooser result delivers.
        first.getWebChromeClient().openFileChooser(uri -> picked[0] = uri, "image/*", "");
        // The chooser is started for a result with request code 5173, and receiveResult answers
        // that pending request.
        assertEquals(5173, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Uri file = Uri.parse("content://media/external/images/1");
        // Sends RESULT_OK with the picked file's Uri as data; the activity passes it on to the
        // callback given to openFileChooser.
        shadowOf(a).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0]);
    }
}
