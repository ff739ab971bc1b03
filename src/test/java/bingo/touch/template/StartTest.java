/*
 * Checks how the app's entry activities start and run. Covered: the splash timing, the start url,
 * page params and runtime variables passed in the intent, and the toast and AlarmService that
 * pausing triggers. Also covered: BTLinkActivity's linked start with an access token, and
 * AppSignCheck comparing the package certificate's SHA-1 with a colon-separated hex fingerprint.
 * Timed behaviour is driven by idling the main looper for the time given in the intent.
 */
package bingo.touch.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import bingo.touch.Bridge;
import bingo.touch.core.refect.BTLinkActivity;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnConfigPageBehindSplash() {
        TemplateActivity a = Bridge.start(TemplateActivity.class, new Intent().putExtra("splashscreenTime", 800));
        // Without a startUrl extra, the page loads index.html from the app's assets.
        assertEquals("file:///android_asset/www/index.html", shadowOf(a.appView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.appView.getVisibility());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(splash.isShowing());
    }

    @Test
    public void startsOnGivenUrlWithParams() throws Exception {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("orderId", "A7");
        // extraParams must be readable through PagePlugin's getPageParams. The params string is
        // kept unchanged as the runtime variable caiyunInfo.
        TemplateActivity a = Bridge.start(TemplateActivity.class, new Intent().putExtra("startUrl", "file:///android_asset/www/order.html")
                .putExtra("extraParams", extra).putExtra("params", "{\"user\":\"li\"}"));
        assertEquals("file:///android_asset/www/order.html", shadowOf(a.appView).getLastLoadedUrl());
        Bridge.Result r = Bridge.result(a.appView, Bridge.call(a.appView, "PagePlugin", "getPageParams"));
        assertEquals("A7", ((JSONObject) r.message).getString("orderId"));
        assertEquals("{\"user\":\"li\"}", a.getRuntimeVariable("caiyunInfo", null));
    }

    @Test
    public void pauseWarnsAndStartsAlarmService() {
        // setup() runs create, start and resume, so pause() below is a real lifecycle step.
        ActivityController<TemplateActivity> c = Robolectric.buildActivity(TemplateActivity.class, new Intent()).setup();
        // a back press that stays in the app does not silence the warning
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Pausing must both show the warning toast and start AlarmService.
        c.pause();
        assertEquals("您当前应用正在切换，请谨慎输入敏感内容", ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Runs the service with flags 0 and start id 1. It must post exactly one notification and
        // then stop itself.
        AlarmService s = Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void linkedStartKeepsTokenUntilSplashGoes() {
        BTLinkActivity a = Bridge.start(BTLinkActivity.class, new Intent().putExtra("startUrl", "http://127.0.0.1/app/index.html")
                .putExtra("accessToken", "tok-42").putExtra("splashscreenTime", 500));
        assertEquals("http://127.0.0.1/app/index.html", shadowOf(a.appView).getLastLoadedUrl());
        assertEquals("tok-42", a.getRuntimeVariable("SSO_ACCESSTOKEN", null));
        assertTrue(a.customSplashDialog.isShowing());
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once the splash time has passed, the custom splash field is cleared to null and the
        // spinner is dismissed too.
        assertNull(a.customSplashDialog);
        assertFalse(spinner.isShowing());
    }

    @Test
    public void signCheckComparesCertificateSha1() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] cert = "test certificate".getBytes("UTF-8");
        // Gives the app's own package a single signature made from known bytes, so the expected
        // digest can be computed here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(cert) };
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cert)) {
            sha.append(String.format("%02X:", b));
        }
        assertTrue(new AppSignCheck(app, sha.substring(0, sha.length() - 1)).check());
        // A fingerprint that doesn't match the certificate must fail the check.
        assertFalse(new AppSignCheck(app, "00:11:22").check());
    }
}
