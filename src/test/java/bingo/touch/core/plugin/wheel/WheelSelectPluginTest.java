/*
 * Robolectric tests for the wheel select plugin. Each test calls a plugin action through Bridge,
 * finds the wheels inside the alert dialog the action shows, moves them and checks the JSON result
 * that is sent back after the positive button. The helper methods share the field a, a fresh
 * TemplateActivity for each test instance.
 */
package bingo.touch.core.plugin.wheel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import bingo.touch.Bridge;
import bingo.touch.core.R;
import bingo.touch.template.TemplateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WheelSelectPluginTest {
	/**
	 * JUnit creates a new test instance for each test method, so every test starts its own
	 * activity.
	 */
	TemplateActivity a = Bridge.start(TemplateActivity.class, new Intent());

	String call(String action, Object... args) {
		String id = Bridge.call(a.appView, "WheelSelectPlugin", action, args);
		// Idling the main looper lets the plugin show its dialog before the test looks for it.
		Bridge.idle();
		return id;
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	WheelView wheel(int i) {
		ViewGroup v = (ViewGroup) shadowOf(dialog()).getView();
		// A single-wheel dialog may use the wheel itself as its view. Otherwise the wheel is the
		// i-th child of the group.
		return (WheelView) (v instanceof WheelView ? v : v.getChildAt(i));
	}

	String answer(String id) throws Exception {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clicking the positive button sends the selection, and Bridge.result waits for that
		// callback's message.
		return Bridge.result(a.appView, id).message.toString();
	}

	String oneSelect(int n, String key) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 0; i < n; i++) {
			// Entry 3 gets a 21-character value so the tests can check how long text is shortened.
			data.put(new JSONObject().put("key", "k" + i).put("value", i == 3 ? "abcdefghijklmnopqrstu" : "v" + i));
		}
		return call("oneSelect", data, key, "Pick", new JSONObject("{sureBtn:OK,cancelBtn:No}"));
	}

	@Test
	public void oneSelect() throws Exception {
		String id = oneSelect(4, "k2");
		// With four entries the wheel shows four rows.
		assertEquals(4, wheel(0).getChildCount());
		assertEquals(2, wheel(0).getCurrentItem());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Bridge.idle();
		// Cancelling must not send any callback for this id.
		assertFalse(String.valueOf(shadowOf(a.appView).getLastLoadedUrl()).contains(id));

		id = oneSelect(7, "k3");
		WheelView w = wheel(0);
		// With seven entries only six rows are shown.
		assertEquals(6, w.getChildCount());
		assertEquals(3, w.getCurrentItem());
		// WheelView puts the current item in row (visibleItems - 1) / 2, which is 2 for six rows,
		// so this row holds entry 3. Its 21-character value is shown cut to its first 15
		// characters.
		TextView shown = (TextView) w.getChildAt(2).findViewById(R.id.oneWheelText);
		assertEquals("abcdefghijklmno", shown.getText().toString());
		w.setCurrentItem(5);
		assertEquals("{\"key\":\"k5\",\"value\":\"v5\"}", answer(id));
		// no entry has the key: the first one is chosen, not the last dialog's row
		assertEquals("{\"key\":\"k0\",\"value\":\"v0\"}", answer(oneSelect(4, "zz")));
	}

	@Test
	public void date() throws Exception {
		String id = call("date", new JSONObject("{year:2024,month:1,day:10}"), "yyyy-mm-dd", new JSONObject("{minYear:2000,maxYear:2030}"));
		WheelView year = wheel(0), day = wheel(2);
		// Year 2024 with minYear 2000 sits at index 24, and day 10 sits at index 9.
		assertEquals(24, year.getCurrentItem());
		// Month 1 goes in as index 1, and the answer below reports it as month "2".
		assertEquals(1, wheel(1).getCurrentItem());
		assertEquals(9, day.getCurrentItem());
		day.setCurrentItem(40);
		// Index 40 is clamped to the last index, 28, which is day 29 of February 2024.
		assertEquals(28, day.getCurrentItem());
		year.setCurrentItem(23);
		// Changing the year to 2023 leaves February with 28 days, so the day wheel drops to index
		// 27.
		assertEquals(27, day.getCurrentItem());
		// The month is a string while year and day are numbers. full is joined without zero
		// padding.
		assertEquals("{\"year\":2023,\"month\":\"2\",\"day\":28,\"full\":\"2023-2-28\"}", answer(id));
	}

	@Test
	public void time() throws Exception {
		String id = call("time", new JSONObject("{hour:9,minute:5}"), "hh:mm");
		assertEquals(9, wheel(0).getCurrentItem());
		// The minute wheel shows two-digit text in its middle row, but the answer's full value
		// below stays unpadded ("9:5").
		assertEquals("05", ((TextView) wheel(1).getChildAt(2)).getText().toString());
		assertEquals("{\"hour\":9,\"minute\":5,\"full\":\"9:5\"}", answer(id));
		id = call("time", new JSONObject("{hour:0,minute:0}"), "hh:mm");
		assertEquals("{\"hour\":0,\"minute\":0,\"full\":\"0:0\"}", answer(id));
	}

	@Test
	public void dragTurnsWheel() throws Exception {
		String id = call("time", new JSONObject("{hour:1,minute:0}"), "hh:mm");
		WheelView minutes = wheel(1);
		int row = minutes.getChildAt(0).getLayoutParams().height;
		// The move is two and a half rows downward. WheelView counts only whole rows, so this is 2
		// rows, and moving down steps the current item back by that many.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 10 + row * 5 / 2}, {MotionEvent.ACTION_UP, 0}}) {
			minutes.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 5, e[1], 0));
		}
		// Starting from minute 0, moving back 2 wraps on the cyclic 60-item wheel: (-2 % 60 + 60)
		// % 60 = 58.
		assertEquals(58, minutes.getCurrentItem());
		assertEquals("{\"hour\":1,\"minute\":58,\"full\":\"1:58\"}", answer(id));
	}
}
