/*
 * Supplies the integers from minValue to maxValue as wheel items, formatted with a String.format
 * pattern when one is given.
 */
package bingo.touch.core.plugin.wheel;

import android.content.Context;

/**
 * Items are the numbers min to max, written with format (String.format) when given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: for minValue 0 and maxValue 59 there are 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		// Items are counted from minValue: with minValue 0, index 5 and format "%02d" the text is
		// "05". Without a format it is "5".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
