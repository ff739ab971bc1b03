/*
 * Drives the smaller plugins of the template app through Bridge, one test each. They cover
 * key-value files, settings, file and image handling, picture dialogs, orientation and phone
 * intents, notifications, timed tasks, date and time pickers, and SIM information. send() fires an
 * action and returns its callback id, and call() also reads the result recorded for that id, for
 * actions that answer at once. Dialog actions are sent, the main looper is idled, and the result
 * is read after the dialog's button is clicked.
 */
package bingo.touch.core.refect.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * Started anew before each test; every call goes through its current appView.
	 */
	TemplateActivity a;

	@Before
	public void start() {
		a = Bridge.start(TemplateActivity.class, new Intent());
	}

	String send(String service, String action, Object... args) {
		// Returns only the callback id, for actions whose result is read later with Bridge.result.
		return Bridge.call(a.appView, service, action, args);
	}

	Object call(String service, String action, Object... args) throws Exception {
		// Reads the result right after sending, so it suits only actions that have answered by the
		// time send returns.
		Bridge.Result r = Bridge.result(a.appView, send(service, action, args));
		return r.message;
	}

	@Test
	public void hashMapFile() throws Exception {
		send("HashMapFilePlugin", "set", "f", "k1", "v1");
		send("HashMapFilePlugin", "set", "f", "k2", "v2");
		// get takes an array of keys and answers their values in the same order, null for a
		// missing key.
		assertEquals("[\"v1\",null,\"v2\"]", call("HashMapFilePlugin", "get", "f", new JSONArray("[k1,no,k2]")).toString());
		assertEquals(2, ((JSONArray) call("HashMapFilePlugin", "readKeys", "f")).length());
		assertEquals(2, ((JSONArray) call("HashMapFilePlugin", "readValues", "f")).length());
		send("HashMapFilePlugin", "remove", "f", new JSONArray("[k1]"));
		assertEquals("{\"k2\":\"v2\"}", call("HashMapFilePlugin", "readAll", "f").toString());
		send("HashMapFilePlugin", "clear", "f");
		assertEquals("{}", call("HashMapFilePlugin", "readAll", "f").toString());
	}

	@Test
	public void setting() throws Exception {
		// set answers true; "TRUE" reads back as "true", and a third argument writes into a named
		// store that load reads by that name.
		assertEquals(true, call("SettingPlugin", "set", "s", "text"));
		call("SettingPlugin", "set", "b", "TRUE");
		call("SettingPlugin", "set", "n", "x", "named");
		assertEquals("text", call("SettingPlugin", "get", "s", "d"));
		assertEquals("true", call("SettingPlugin", "get", "b", "d"));
		// A missing key answers the default passed as the second argument.
		assertEquals("d", call("SettingPlugin", "get", "missing", "d"));
		assertEquals("{\"n\":\"x\"}", call("SettingPlugin", "load", "named").toString());
		assertEquals(true, call("SettingPlugin", "remove", "s"));
		// Removing a key that is already gone answers false.
		assertEquals(false, call("SettingPlugin", "remove", "s"));
		call("SettingPlugin", "clear");
		// load with no name reads the default store, empty after clear.
		assertEquals("{}", call("SettingPlugin", "load").toString());
	}

	@Test
	public void file() throws Exception {
		String f = new File(a.getFilesDir(), "t.txt").getPath();
		// Reading with GBK gives back the same text, Chinese characters and newline included.
		assertEquals("ok", call("FilePlugin", "writeAsString", f, "中文\nb"));
		assertEquals("中文\nb", call("FilePlugin", "readAsString", f, "GBK"));
		assertEquals("ok", call("FilePlugin", "removeFile", "file://" + f));
		assertFalse(new File(f).exists());
		// Missing files answer a message string as the result.
		assertEquals("Can not find the file.", call("FilePlugin", "removeFile", f));
		assertEquals("Can not find the file.", call("FilePlugin", "readAsString", f, "GBK"));
	}

	@Test
	public void image() throws Exception {
		File png = new File(a.getFilesDir(), "p.png"), out = new File(a.getFilesDir(), "o.jpg");
		// A blank 400x300 PNG written with ImageIO, so the image has known dimensions.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		JSONObject info = (JSONObject) call("FilePlugin", "getImageInfo", "file://" + png);
		assertEquals(400, info.getInt("width"));
		assertEquals(300, info.getInt("height"));
		assertEquals("ok", call("FilePlugin", "writeAsString", out.getPath(), "text"));
		// The setting stays off for the rest of this test, so the PNG below must decode for real.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from text
		assertEquals("Can not decode the image.", call("FilePlugin", "getImageInfo", out.getPath()));
		// width and height are strings; both are 100 against a 400x300 source.
		JSONObject o = new JSONObject().put("source", "file://" + png).put("width", "100").put("height", "100");
		assertEquals(out.getPath(), call("FilePlugin", "imageCompress", o.put("savePath", "file://" + out)));
		BufferedImage small = ImageIO.read(out);
		// The output is 200 wide for a 100x100 request on a 400x300 source; only this width is
		// asserted.
		assertEquals(200, small.getWidth());
		// put changes o in place, so this call keeps source and savePath and adds returnType
		// base64; the answer is Base64 JPEG data, which begins /9j/.
		String b64 = (String) call("FilePlugin", "imageCompress", o.put("returnType", "base64"));
		assertTrue(b64.startsWith("/9j/"));
		// The same object again, now with a source that does not exist.
		assertEquals("Can not find the image.", call("FilePlugin", "imageCompress", o.put("source", "/no.png")));
	}

	/** Robolectric's ImageDecoder cannot read file URIs: the picture is decoded from its path. */
	@Implements(ImageView.class)
	public static class Img extends ShadowView {
		/**
		 * The ImageView this shadow is attached to, injected by Robolectric.
		 */
		@RealObject
		ImageView real;

		@Implementation
		protected void setImageURI(Uri uri) {
			// Active only in tests configured with this shadow; Drawable.createFromPath returns
			// null when nothing can be decoded at that path.
			real.setImageDrawable(Drawable.createFromPath(uri.getPath()));
		}
	}

	@Test
	@Config(shadows = Img.class)
	public void showPic() throws Exception {
		File png = new File(a.getFilesDir(), "p.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		// Dialog mode builds the dialog on the main thread, hence the idle before looking for it.
		send("DialogPlugin", "showPic", "file://" + png, "dialog");
		Bridge.idle();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ImageView img = d.findViewById(bingo.touch.core.R.id.innerImg);
		// The drawable is as wide as the 40-pixel PNG, showing the file itself was loaded.
		assertEquals(40, img.getDrawable().getIntrinsicWidth());
		send("DialogPlugin", "showPic", png.getPath(), "system");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("image/*", i.getType());
		assertEquals(png.getPath(), i.getData().getPath());
		send("DialogPlugin", "showPic", "/no.png", "dialog");
		// A missing file is reported with a toast.
		assertEquals("Cannot open file or it is not exist.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotationAndPhone() throws Exception {
		String[] dirs = { "landscape", "portrait", "user" };
		int[] want = { ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_USER };
		// Each direction string maps to the matching ActivityInfo constant.
		for (int k = 0; k < 3; k++) {
			send("RotationPlugin", "setRotation", dirs[k]);
			assertEquals(want[k], a.getRequestedOrientation());
		}
		// sms starts ACTION_SENDTO with an smsto: URI and the text in the sms_body extra; dial
		// uses ACTION_DIAL with a tel: URI.
		send("PhonePlugin", "sms", "10086", "hi");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("smsto:10086", i.getDataString());
		assertEquals("hi", i.getStringExtra("sms_body"));
		send("PhonePlugin", "dial", "10086");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:10086", i.getDataString());
		// An empty number answers INVALID_ACTION.
		assertEquals("INVALID_ACTION", call("PhonePlugin", "dial", ""));
	}

	@Test
	public void notification() throws Exception {
		// Arguments: title, text, a flag, a 5000 ms lifetime, the page function to run on tap and
		// its argument.
		send("NotificationPlugin", "notify", "T", "body", true, 5000, "onTap", new JSONObject("{a:1}"));
		ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("T", n.extras.get(Notification.EXTRA_TITLE).toString());
		assertEquals("body", n.extras.get(Notification.EXTRA_TEXT).toString());
		// Sending the content intent starts this same activity; passing that intent to onNewIntent
		// runs onTap in the page with the stored argument.
		n.contentIntent.send();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(a.getComponentName(), i.getComponent());
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, i);
		assertEquals("javascript:onTap({\"a\":1})", shadowOf(a.appView).getLastLoadedUrl());
		// another sender's extras run only a function name with a JSON object
		for (String[] x : new String[][] { { "alert(1);onTap", "{}" }, { "onTap", "0);alert(1" } }) {
			// Each pair puts code into the name or the argument; the page's last URL stays the
			// earlier onTap call.
			InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, new Intent().putExtra("clickAction", x[0]).putExtra("clickActionParams", x[1]));
			assertEquals("javascript:onTap({\"a\":1})", shadowOf(a.appView).getLastLoadedUrl());
		}
		// At 4900 ms the notification is still posted; by 5000 ms it has been cancelled.
		ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
		assertEquals(1, nm.size());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(0, nm.size());
	}

	String desc(Object r) throws Exception {
		return ((JSONObject) r).getString("desc");
	}

	@Test
	public void timeTask() throws Exception {
		// Runs tick() every 1000 ms at most twice, with no run at start.
		JSONObject t = new JSONObject("{id:t1,maxCount:2,taskAction:'tick()',loopTime:1000,isImmediate:false}");
		assertEquals("", desc(call("TimeTaskPlugin", "taskStart", t)));
		// Starting an id that is already running fails with a desc message; a success answers an
		// empty desc.
		assertEquals("已经存在该任务", desc(call("TimeTaskPlugin", "taskStart", t)));
		for (int k = 0; k < 3; k++) {
			// Resets the last URL so each second shows whether tick ran: it runs at 1 s and 2 s,
			// and not at 3 s once maxCount is reached.
			a.appView.loadUrl("about:blank");
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			assertEquals(k < 2 ? "javascript:tick()" : "about:blank", shadowOf(a.appView).getLastLoadedUrl());
		}
		// Once its count is used up the task is gone, so stopping it fails.
		assertEquals("指定的任务不存在", desc(call("TimeTaskPlugin", "taskStop", "t1")));
		// isImmediate true runs tick once when the task starts, before the first period ends.
		send("TimeTaskPlugin", "taskStart", t.put("isImmediate", true));
		Bridge.idle();
		assertEquals("javascript:tick()", shadowOf(a.appView).getLastLoadedUrl());
		// Stopping a running task answers an empty desc, and no tick follows in the next second.
		assertEquals("", desc(call("TimeTaskPlugin", "taskStop", "t1")));
		a.appView.loadUrl("about:blank");
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("about:blank", shadowOf(a.appView).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void dateTime() throws Exception {
		// The yyyy-mm format hides the day spinner and leaves year and month visible; month 3
		// given here shows as picker month 2, since the picker counts months from 0.
		String id = send("DateTimePickerPlugin", "date", new JSONObject("{year:2020,month:3,day:5}"), "yyyy-mm");
		Bridge.idle();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker p = d.getDatePicker();
		for (String f : new String[] { "year", "month", "day" })
			assertEquals(f, f.equals("day"), p.findViewById(Resources.getSystem().getIdentifier(f, "id", "android")).getVisibility() == View.GONE);
		assertEquals(2020, p.getYear());
		assertEquals(2, p.getMonth());
		assertEquals(5, p.getDayOfMonth());
		// Month index 11 comes back as month 12; full joins the numbers with dashes, without zero
		// padding.
		p.updateDate(2021, 11, 9);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject r = (JSONObject) Bridge.result(a.appView, id).message;
		assertEquals("{\"year\":2021,\"month\":12,\"day\":9,\"full\":\"2021-12-9\"}", r.toString());
		// The time result is built the same way: hour and minute unpadded, joined with a colon.
		id = send("DateTimePickerPlugin", "time", new JSONObject("{hour:9,minute:5}"), "hh:mm");
		Bridge.idle();
		TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
		td.updateTime(13, 7);
		td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("{\"hour\":13,\"minute\":7,\"full\":\"13:7\"}", Bridge.result(a.appView, id).message.toString());
		// a picker in calendar mode keeps its layout and still answers
		a.setTheme(android.R.style.Theme_Material_Light);
		id = send("DateTimePickerPlugin", "date", new JSONObject("{year:2020,month:3,day:5}"), "yyyy-mm");
		Bridge.idle();
		d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertFalse(d.getDatePicker().getSpinnersShown());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2020-3-5", ((JSONObject) Bridge.result(a.appView, id).message).get("full"));
	}

	@Test
	public void simInfo() throws Exception {
		// Reading the SIM fields needs READ_PHONE_STATE, granted here to the shadow application.
		shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		ShadowTelephonyManager st = shadowOf(tm);
		// The device id without a slot feeds the single-SIM info; slots 0 and 1 feed the dual-SIM
		// array.
		st.setDeviceId("imei");
		st.setDeviceId(0, "imei0");
		st.setDeviceId(1, "imei1");
		st.setSimOperatorName("op");
		st.setSimCountryIso("cn");
		st.setSimSerialNumber("iccid");
		st.setSubscriberId("imsi");
		// CTelephoneInfo is called directly, not through Bridge; the single-SIM answer is an array
		// whose first entry holds the five fields.
		JSONObject one = CTelephoneInfo.getCTelephoneInfo().getSingleSimInfo(tm).getJSONObject(0);
		String[] k = { "deviceId", "operatorName", "simCountryIso", "simSerialNumber", "subscriberId" }, v = { "imei", "op", "cn", "iccid", "imsi" };
		for (int n = 0; n < 5; n++)
			assertEquals(v[n], one.getString(k[n]));
		JSONArray dual = CTelephoneInfo.getCTelephoneInfo().getDualSimInfo(tm);
		assertEquals(2, dual.length());
		assertEquals("imei0", dual.getJSONObject(0).getString("deviceId"));
		assertEquals("imei1", dual.getJSONObject(1).getString("deviceId"));
	}
}
