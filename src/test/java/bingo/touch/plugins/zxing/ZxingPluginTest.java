/*
 * Tests ZxingPlugin's scan action with the real CaptureActivity. Each test instance starts a page,
 * calls scan, takes the intent the plugin started for a result, and builds CaptureActivity from
 * it. The frame helper feeds the shadow camera a preview frame, blank or holding a QR code. The
 * back helper returns the capture result to the page, whose Bridge answer is then checked.
 */
package bingo.touch.plugins.zxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZxingPluginTest {
	TemplateActivity page = Bridge.start(TemplateActivity.class, new Intent());
	String id = Bridge.call(page.appView, "ZxingPlugin", "scan");
	Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
	CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

	void frame(String text) throws Exception {
		// Reads CaptureActivity's private camera field by reflection, so renaming that field
		// breaks this helper.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size s = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luma bytes plus half as many chroma bytes; a 640x480 preview
		// needs 460800.
		byte[] nv21 = new byte[s.width * s.height * 3 / 2];
		// 200 everywhere gives a uniformly light frame with no code in it.
		java.util.Arrays.fill(nv21, (byte) 200);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height);
			for (int i = 0; i < s.width * s.height; i++) {
				// Only the luma plane is drawn. Index i is pixel (i % width, i / width), and dark
				// modules get 20.
				nv21[i] = (byte) (m.get(i % s.width, i / s.width) ? 20 : 200);
			}
		}
		// Delivers the frame to the preview callback the activity registered, as a camera would.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	void back() {
		shadowOf(page).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void qrFrameAnswersItsText() throws Exception {
		frame("order 42: http://127.0.0.1/pay");
		assertTrue(capture.isFinishing());
		back();
		assertEquals("success 1 order 42: http://127.0.0.1/pay", Bridge.result(page.appView, id).toString());
	}

	@Test
	public void blankFrameScansOnAndBackAnswersCancelled() throws Exception {
		frame(null);
		// A blank frame decodes nothing, so capture keeps running until it is cancelled.
		assertFalse(capture.isFinishing());
		capture.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		back();
		assertEquals("error 9 扫描已取消", Bridge.result(page.appView, id).toString());
	}

	@Test
	public void emptyTextAnswersError() throws Exception {
		// Skips the camera and returns RESULT_OK with an empty "result" extra straight to the
		// page.
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", ""));
		assertEquals("error 9 抱歉,什么都没扫描到!", Bridge.result(page.appView, id).toString());
	}
}
