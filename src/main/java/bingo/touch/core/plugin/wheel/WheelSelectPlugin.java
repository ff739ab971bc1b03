/*
 * Exposes three picker dialogs to Cordova JavaScript calls: a single wheel over a list of
 * key/value entries, a year-month-day picker and an hour-minute picker. execute saves the call's
 * callback context and activity in fields, reads the arguments and posts the matching show method
 * to the UI thread. Each show method builds WheelView columns whose change listeners copy wheel
 * positions into plugin fields. Each confirm button turns those fields into a JSON result for
 * callbackContext.success. In the date picker, moving the year or month wheel rebuilds the day
 * wheel through updateDays so that its day count fits the chosen month.
 */
package bingo.touch.core.plugin.wheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import bingo.touch.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All selection state lives in fields shared by every call, so a dialog's buttons read whatever
 * values are current when they are clicked.
 */
public class WheelSelectPlugin extends CordovaPlugin {
	
	private static String TAG = "WheelSelectPlugin";
	
	/**
	 * Replaced on each execute call, and the confirm buttons in showOneWheel, showTime and
	 * showDate read this field when clicked. A dialog still open from an earlier call therefore
	 * answers to the latest call's context.
	 */
	private CallbackContext callbackContext;
	
	private Activity activity;
	
	/**
	 * Position of the single-wheel picker, kept current by its change listener and used by the
	 * confirm button as the index into data.
	 */
	private int currentIndex=0;
	/**
	 * Both wheels start at 0, so the hour and minute equal the wheel indices.
	 */
	private int selectedHour = 0;
	private int selectedMin = 0;

	
	// 开始的年份
	private int minYear;
	// 选择的年
	private int selectedYear;
	// 选择的月
	private int selectedMonth;
	// 选择的日
	private int selectedDay;
	
	/**
	 * Month labels "1" to "12", indexed by the 0-based month wheel position, so index 1 gives "2";
	 * refilled on every showDate call.
	 */
	private String months[] = new String[12];

	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// The arguments below are read before posting, so a missing or mistyped argument throws
		// JSONException out of execute on the calling thread rather than inside the Runnable.
		this.callbackContext=callbackContext;
		activity=cordova.getActivity();
		
		// oneSelect arguments by position: entries with "key" and "value", the key to preselect,
		// the dialog title, and an object holding "sureBtn" and "cancelBtn" labels.
		if(action.equals("oneSelect")){
			final JSONArray data=args.getJSONArray(0);
			final String selectedKey=args.getString(1);
			final String title=args.getString(2);
			final JSONObject buttons=args.getJSONObject(3);
			
			// Dialogs are built on the UI thread; JSON errors there are logged and answered as
			// errors.
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						showOneWheel(data,selectedKey,title,buttons);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						callbackContext.error(e.getMessage());
					}
				}
				
			});
			
		}else if(action.equals("date")){
			// date arguments: a default {year, month, day}, a format and {minYear, maxYear}. The
			// month is a 0-based wheel index, since updateDays passes it straight to
			// Calendar.MONTH.
			final JSONObject defaultValue=args.getJSONObject(0);
			final String format=args.getString(1);
			final JSONObject range=args.getJSONObject(2);
			
			activity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					try {
						showDate(defaultValue, format, range);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						callbackContext.error(e.getMessage());
					}
				}
			});
			
			
		}else if(action.equals("time")){
			// time takes a default {hour, minute} and a format; showTime catches its own JSON
			// errors, so no try block is needed here.
			final JSONObject defaultValue=args.getJSONObject(0);
			final String format=args.getString(1);
			
			activity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					showTime(defaultValue, format);
				}
			});
		}
		
		// An unknown action is reported as unhandled.
		return action.equals("oneSelect") || action.equals("date") || action.equals("time");
	}

	/**
	 * Throws JSONException when an entry lacks "key" or "value" or buttons lacks a label, and the
	 * Runnable in execute reports that as an error.
	 */
	private void showOneWheel(final JSONArray data,final String selectedKey,final String title, JSONObject buttons) throws JSONException {
		final WheelView oneWheel = new WheelView(activity);
		oneWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentIndex = newValue;
			}
		});
		
		
		oneWheel.setViewAdapter(new OneWheelAdapter(activity,data));
		
		// Four rows are shown for up to four entries and six otherwise; for example, 5 entries
		// give 6 visible rows.
		int showCount=4;
		if(data.length()>showCount){
			showCount=6;
		}
		
		oneWheel.setVisibleItems(showCount);
		
		Log.i(TAG, showCount+"");

		// If several entries share the key, the last one wins; if none match, the first entry is
		// selected.
		currentIndex = 0;
		for (int i = 0; i < data.length(); i++) {
			if (selectedKey.equals(data.getJSONObject(i).getString("key"))) {
				currentIndex = i;
			}
		}
		
		oneWheel.setCurrentItem(currentIndex);
		
		AlertDialog.Builder oneWheelDialog = new AlertDialog.Builder(activity);
		
		oneWheelDialog.setTitle(title);
		
		oneWheelDialog.setView(oneWheel);
		
		oneWheelDialog.setPositiveButton(buttons.getString("sureBtn"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The whole selected entry is returned, key included, not just the truncated
					// text shown on the wheel.
					JSONObject jsonObject = data.getJSONObject(currentIndex);
					callbackContext.success(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Cancelling sends no result to the callback.
		oneWheelDialog.setNegativeButton(buttons.getString("cancelBtn"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
			}
		});
		
		oneWheelDialog.create();
		oneWheelDialog.show();
	}
	
	private void showTime(JSONObject defaultValue ,final String format){
		// The new wheels start at 0 and tell only changes, so the last dialog's choice must not stay.
		selectedHour = selectedMin = 0;
		final WheelView hours = new WheelView(activity);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(activity,
				0, 23);
		hours.setViewAdapter(hourAdapter);
		hours.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedHour = newValue;
			}
		});

		final WheelView minutes = new WheelView(activity);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(activity,
				0, 59, "%02d");
		minutes.setViewAdapter(minuteAdapter);
		// Only the minute wheel wraps around from 59 back to 00.
		minutes.setCyclic(true);
		minutes.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedMin = newValue;
			}
		});
		// bulding layout
		LayoutParams params = new LayoutParams(200, LayoutParams.WRAP_CONTENT);
		hours.setLayoutParams(params);
		minutes.setLayoutParams(params);
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.addView(hours);
		layout.addView(minutes);
		
		try {
			// If hour is missing, neither wheel is set, because the minute line is skipped too;
			// the error is only printed.
			hours.setCurrentItem(defaultValue.getInt("hour"));
			minutes.setCurrentItem(defaultValue.getInt("minute"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder timeSelect = new Builder(activity);
		timeSelect.setView(layout);
		timeSelect.setTitle("时间选择");
		timeSelect.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONObject selectData = new JSONObject();
				try {
					selectData.put("hour", selectedHour);
					selectData.put("minute", selectedMin);
					// The full string uses unpadded numbers, so hour 9 and minute 5 give "9:5".
					// Any other format leaves out "full".
					if (format.equalsIgnoreCase("hh:mm")) {
						selectData.put("full", selectedHour + ":" + selectedMin);
					} else if (format.equalsIgnoreCase("hh-mm")) {
						selectData.put("full", selectedHour + "-" + selectedMin);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackContext.success(selectData);
			}
		});
		timeSelect.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		timeSelect.show();
	}

	private void showDate(JSONObject defaultValue , final String format, JSONObject range)throws JSONException{
		for (int i = 0; i < months.length; i++) {
			months[i] = String.valueOf(i + 1);
		}
		minYear = range.getInt("minYear");
		int maxYear = range.getInt("maxYear");
		int defaultMonth = defaultValue.getInt("month");
		int defaultYear = defaultValue.getInt("year");
		int defaultDay = defaultValue.getInt("day");
		
		// The year wheel is indexed from minYear; for example, minYear 2000 and year 2024 give
		// index 24, and the confirm button adds minYear back.
		selectedYear = defaultYear - minYear;
		// These fields are preset from the defaults because the setCurrentItem calls below run
		// before the listeners are added, so they do not update the fields.
		selectedMonth = defaultMonth ; 
		selectedDay = defaultDay ;

		final WheelView month = new WheelView(activity);
		final WheelView year = new WheelView(activity);
		final WheelView day = new WheelView(activity);

		year.setLayoutParams(new LayoutParams(260, LayoutParams.WRAP_CONTENT));
		month.setLayoutParams(new LayoutParams(200, LayoutParams.WRAP_CONTENT));
		day.setLayoutParams(new LayoutParams(200, LayoutParams.WRAP_CONTENT));

		// The month passed as current is drawn highlighted by DateArrayAdapter.
		DateArrayAdapter monthAdapter = new DateArrayAdapter(activity, months,
				defaultMonth);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(defaultMonth);
		month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// updateDays reads the wheels directly, so it does not need selectedMonth to be
				// set first.
				updateDays(year, month, day);
				selectedMonth = newValue ; 
			}
		});

		DateNumericAdapter yearAdapter = new DateNumericAdapter(activity,
				minYear, maxYear, (defaultYear - minYear));
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem((defaultYear - minYear));
		year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
				selectedYear = newValue ; 
			}
		});
		// Creates the day wheel's first adapter, which must exist before day.setCurrentItem below.
		updateDays(year, month, day);
		
		// Day wheel indices are day minus one, so day 15 is index 14.
		day.setCurrentItem(defaultDay-1);
		day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedDay = newValue + 1 ; 
			}
		});


		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);

		layout.addView(year);
		layout.addView(month);
		layout.addView(day);
		
		AlertDialog.Builder dateSelect = new Builder(activity);
		dateSelect.setView(layout);
		dateSelect.setTitle("日期选择");
		dateSelect.setPositiveButton("确定",new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONObject selectData = new JSONObject();
				try {
					// Example: minYear 2000, selectedYear 24, selectedMonth 1 and selectedDay 9
					// give year 2024, month "2" and day 9, and with "yyyy-mm-dd" full is
					// "2024-2-9".
					selectData.put("year", minYear + selectedYear);
					selectData.put("month", months[selectedMonth]);
					selectData.put("day", selectedDay);
					if (format.equalsIgnoreCase("yyyy-mm-dd")) {
						selectData.put("full", (minYear + selectedYear) + "-"+  months[selectedMonth] + "-" + selectedDay);
					} else if (format.equalsIgnoreCase("yyyy:mm:dd")) {
						selectData.put("full", (minYear + selectedYear) + ":" +  months[selectedMonth] + ":" + selectedDay);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackContext.success(selectData);
			}
		});
		dateSelect.setNegativeButton("取消",new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		
		dateSelect.show();
	}
	
	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// Starts from the current date and time; only the year and month are overwritten.
		Calendar calendar = Calendar.getInstance();
		// the year wheel's items start at minYear
		calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// The day count follows the chosen month and year, e.g. February 2024 gives 29 and
		// February 2023 gives 28.
		// Counted from the 1st, so that today's day of month cannot roll the chosen month over.
		int maxDays = new GregorianCalendar(minYear + year.getCurrentItem(), month.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		// Day values run from 1 to maxDays. The highlighted index comes from the day of month that
		// calendar reports after its year and month were replaced.
		day.setViewAdapter(new DateNumericAdapter((Context) cordova, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH) - 1));
		// Keeps the previous day when it fits and otherwise clamps to the last day; for example,
		// day 31 moved to April becomes 30, which is index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
	
	/**
	 * Shows each entry's "value" text, cut to its first 15 characters, using the onewheel item
	 * layout. Wheel indices match positions in the JSON array, which the confirm button in
	 * showOneWheel relies on.
	 */
	private class OneWheelAdapter extends AbstractWheelTextAdapter {

		// Items
		private List<String> dataItems = new ArrayList<String>();

		protected OneWheelAdapter(Context context,JSONArray items) throws JSONException {
			super(context, R.layout.onewheel, R.id.oneWheelText);
			Log.e(TAG, R.layout.onewheel + ", " + R.id.oneWheelText);
			for(int i=0 ;i<items.length(); i+=1) {
				String text=(items.getJSONObject(i)).getString("value");
				//将文字截断
				if(text.length()>15){
					text=text.substring(0,15);
				}
				dataItems.add(text);
			}

		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}

		@Override
		public int getItemsCount() {
			return dataItems.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return dataItems.get(index);
		}
	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			// currentValue is an index, not a value, so the year wheel gets defaultYear minus
			// minYear.
			this.currentValue = current;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				// Opaque blue marks the highlighted item.
				view.setTextColor(0xFF0000F0);
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is recorded before delegating, so configureTextView can compare the item
			// being built with currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			// current is compared with item indices, so it is the 0-based month position.
			this.currentValue = current;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recorded first, as in DateNumericAdapter, so configureTextView sees the index of the
			// item being built.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
