/*
 * Cordova plugin that opens a native date or time picker on the UI thread and returns the chosen
 * value as JSON through the callback of the call that opened it. execute reads the initial values
 * from args[0] and a format string from args[1], then hands them to showDate or showTime. For
 * dates the JSON month is 1-based and is converted to and from the 0-based month the picker uses;
 * the format may hide spinners in the dialog. For times the format only decides the text of the
 * "full" field.
 */
package bingo.touch.core.refect.plugins;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateTimePickerPlugin extends CordovaPlugin {

	/**
	 * Log tag for JSON errors raised while opening a dialog.
	 */
	private static String TAG = "DateTimePickerPlugin";
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Each dialog keeps the context of the call that opened it, taken from this field when it is
		// shown.
		this.callbackContext = callbackContext;
		// Both actions need an object at index 0 and a string at index 1; a missing or wrongly
		// typed entry throws JSONException out of execute before any dialog opens.
		final JSONObject defaultValue = args.getJSONObject(0);
		final String format = args.getString(1);

		if (action.equals("date")) {
			cordova.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						showDate(defaultValue, format);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						// A missing default field, such as "day", is reported to this call's error
						// callback.
						callbackContext.error(e.getMessage());
					}
				}
			});

		} else if (action.equals("time")) {
			// A missing third argument means a 24-hour clock.
			boolean is24Hours = true;
			if (args.length() > 2) {
				is24Hours = args.getBoolean(2);
			}
			// is24Hours is reassigned above, so this final copy is what the Runnable captures.
			final boolean tmpis24Hours = is24Hours;
			cordova.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						showTime(defaultValue, format, tmpis24Hours);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						callbackContext.error(e.getMessage());
					}
				}
			});
		}

		// An unknown action opens nothing and is reported as unhandled.
		return action.equals("date") || action.equals("time");
	}

	private void showDate(JSONObject defaultValue, final String format) throws JSONException {
		final CallbackContext callbackContext = this.callbackContext;
		int mYear = defaultValue.getInt("year");
		// Example: "month" 3 opens the picker on month index 2.
		int mMonth = (defaultValue.getInt("month") - 1);
		int mDay = defaultValue.getInt("day");

		DatePickerDialog dialog = new DatePickerDialog((Context) cordova, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				JSONObject retObj = new JSONObject();
				// Back to 1-based; "full" has no zero padding, so month index 2 with day 5 gives a
				// text ending in "-3-5".
				month = month + 1;
				try {
					retObj.put("year", year);
					retObj.put("month", month);
					retObj.put("day", dayOfMonth);
					retObj.put("full", year + "-" + month + "-" + dayOfMonth);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Success is sent even if filling the object failed.
				callbackContext.success(retObj);
			}

		}, mYear, mMonth, mDay);
		dialog.setTitle("请选择日期");
		// The spinner search below runs after show(), when the dialog's content is in its window's
		// view tree.
		dialog.show();

		// Hide year/month/day spinners of the picker according to the requested format
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
		// Assumes the inner layout's children 0, 1 and 2 are the year, month and day spinners, so a
		// picker in calendar mode is left as it is. Any other format leaves all three visible.
		if (dp != null && dp.getSpinnersShown()) {
			// Matching ignores case, so "YYYY-MM" also hides the day. Hidden spinners keep their
			// initial values and are still returned: with "yyyy-mm" the day is the one passed in
			// args.
			if (format.equalsIgnoreCase("yyyy-mm") || format.equalsIgnoreCase("yyyy:mm")) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			} else if (format.equalsIgnoreCase("yyyy")) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			} else if (format.equalsIgnoreCase("mm")) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			} else if (format.equalsIgnoreCase("dd")) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			} else if (format.equalsIgnoreCase("mm-dd") || format.equalsIgnoreCase("mm:dd")) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Depth-first search in child order that returns the first DatePicker found; it returns null
	 * for a null group or when none exists, and an exception in a subtree gives null for that
	 * subtree only.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			try {
				for (int i = 0, j = group.getChildCount(); i < j; i++) {
					View child = group.getChildAt(i);
					if (child instanceof DatePicker) {
						return (DatePicker) child;
					} else if (child instanceof ViewGroup) {
						DatePicker result = findDatePicker((ViewGroup) child);
						if (result != null)
							return result;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void showTime(JSONObject defaultValue, final String format, boolean is24Hours) throws JSONException {
		final CallbackContext callbackContext = this.callbackContext;
		int mHour = defaultValue.getInt("hour");
		int mMinute = defaultValue.getInt("minute");
		// The cordova object is passed as the dialog's Context, so it must itself be a Context.
		TimePickerDialog dialog = new TimePickerDialog((Context) cordova, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				JSONObject retObj = new JSONObject();
				try {
					// hourOfDay is 0 to 23 whatever the clock mode.
					retObj.put("hour", hourOfDay);
					retObj.put("minute", minute);
					// "full" is added only for "hh:mm" or "hh-mm", without padding: 9 and 5 give
					// "9:5". Other formats return only hour and minute.
					if (format.equalsIgnoreCase("hh:mm")) {
						retObj.put("full", hourOfDay + ":" + minute);
					} else if (format.equalsIgnoreCase("hh-mm")) {
						retObj.put("full", hourOfDay + "-" + minute);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackContext.success(retObj);
			}
		}, mHour, mMinute, is24Hours);
		dialog.setTitle("请选择时间");
		dialog.show();
	}

}
