/*
 * Checks LocationPlugin.getLocation against Robolectric's ShadowLocationManager. Which providers
 * are enabled and which last known locations they hold decide the answer. A GPS location comes
 * back through the Baidu client, a network-only one comes back natively, and no provider or no
 * location gives a failure. Two tests also check that no further result reaches the web view after
 * one answer, or after the activity is destroyed, by loading a marker URL and idling ten virtual
 * seconds.
 */
package bingo.touch.core.refect.plugins;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;

import com.baidu.location.BDLocation;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {
    /** Sets the device: which providers are on, and the fix of each (null: none). */
    private static void device(Location gps, Location network, boolean gpsOn, boolean networkOn) {
        // The shadow belongs to the application's LocationManager, so the settings apply to the
        // activities the test starts.
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(GPS_PROVIDER, gpsOn);
        lm.setProviderEnabled(NETWORK_PROVIDER, networkOn);
        // A null location leaves the provider with no last known location.
        lm.setLastKnownLocation(GPS_PROVIDER, gps);
        lm.setLastKnownLocation(NETWORK_PROVIDER, network);
    }

    private static Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    private static Bridge.Result locate(TemplateActivity a) throws Exception {
        return Bridge.result(a.appView, Bridge.call(a.appView, "LocationPlugin", "getLocation"));
    }

    @Test
    public void gpsFixAnswersFromBaidu() throws Exception {
        device(fix(GPS_PROVIDER, 23.13, 113.26), null, true, true);
        TemplateActivity a = Bridge.start(TemplateActivity.class, new Intent());
        Bridge.Result r = locate(a);
        // The GPS location is answered with locFrom baidu and locType gps, coordinates unchanged.
        assertEquals("success 1 {\"longitude\":113.26,\"latitude\":23.13,\"locFrom\":\"baidu\",\"locType\":\"gps\"}", r.toString());
        // one call, one fix: the client does not go on locating
        a.appView.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("about:blank", shadowOf(a.appView).getLastLoadedUrl());
    }

    @Test
    public void networkFixAnswersFromNative() throws Exception {
        // GPS off with only a network location: answered natively with locType network.
        device(null, fix(NETWORK_PROVIDER, 39.9, 116.4), false, true);
        JSONObject m = (JSONObject) locate(Bridge.start(TemplateActivity.class, new Intent())).message;
        assertEquals("native network 39.9 116.4", m.get("locFrom") + " " + m.get("locType") + " " + m.get("latitude") + " " + m.get("longitude"));
    }

    @Test
    public void noProviderOrNoFixFails() throws Exception {
        TemplateActivity a = Bridge.start(TemplateActivity.class, new Intent());
        // Both providers off fails even though locations exist; both on with none fails with the
        // same message.
        device(fix(GPS_PROVIDER, 1, 2), fix(NETWORK_PROVIDER, 1, 2), false, false);
        assertEquals("error 9 定位失败，请检查定位服务是否开启", locate(a).toString());
        device(null, null, true, true);
        assertEquals("error 9 定位失败，请检查定位服务是否开启", locate(a).toString());
        // any other SDK failure, such as a network error (63), is answered too
        String id = Bridge.call(a.appView, "LocationPlugin", "getLocation");
        LocationPlugin p = (LocationPlugin) a.appView.pluginManager.getPlugin("LocationPlugin");
        // Stopping the client first leaves the listener call below as the only answer for this id.
        p.mLocationClient.stop();
        p.myListener.onReceiveLocation(new BDLocation(63, 0, 0));
        assertEquals("error 9 定位失败，请检查定位服务是否开启", Bridge.result(a.appView, id).toString());
    }

    @Test
    public void destroyingTheWebViewStopsTheClient() throws Exception {
        device(fix(GPS_PROVIDER, 23.13, 113.26), null, true, true);
        // setup() brings the activity to resumed so the controller can later pause, stop and
        // destroy it.
        ActivityController<TemplateActivity> c = Robolectric.buildActivity(TemplateActivity.class, new Intent()).setup();
        assertEquals(true, locate(c.get()).success);
        // After destruction the last loaded URL is about:blank, and ten idle seconds bring no new
        // result.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("about:blank", shadowOf(c.get().appView).getLastLoadedUrl());
    }
}
