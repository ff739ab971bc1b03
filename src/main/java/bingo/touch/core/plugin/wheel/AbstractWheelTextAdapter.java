package bingo.touch.core.plugin.wheel;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a WheelView its items: a view per item, showing the item's text.
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	// Item layout and the id of its TextView; 0 builds a plain TextView
	protected int itemResource;
	protected int itemTextResource;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Builds (or refills convertView as) the view of the item at index.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		TextView text;
		if (itemResource != 0) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			}
			text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
		} else {
			if (view == null) {
				view = new TextView(context);
			}
			text = (TextView) view;
			configureTextView(text);
		}
		text.setText(getItemText(index));
		return view;
	}

	/**
	 * Styles a plain item TextView.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF000000);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}
}
