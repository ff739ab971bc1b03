package bingo.touch.core.refect;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.apache.cordova.api.LOG;

public class RelativeLayoutSoftKeyboardDetect extends RelativeLayout {
	private String TAG = "RelativeLayoutSoftKeyboardDetect";
	private int oldHeight = 0; // Need to save off the old height for
								// comparisons in the onMeasure
	private int oldWidth = 0; // Last measured width, logged in onMeasure
	private int screenWidth = 0;
	private int screenHeight = 0;
	private BTActivity app = null;

	public RelativeLayoutSoftKeyboardDetect(Context context, int width,
			int height) {
		super(context);
		screenWidth = width;
		screenHeight = height;
		app = (BTActivity) context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.invalidate(); // Make sure that we get redrawn
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		LOG.v(TAG, "We are in our onMeasure method");

		// Get the current height and width for this event
		// Remember the widthMeasureSpec and heightMeasureSpec are really flags
		// Get the actual height and width values by doing this.
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);

		// Print out the old and new values for diagnostic purposes
		LOG.v(TAG, "Old Height = %d", oldHeight);
		LOG.v(TAG, "Height = %d", height);
		LOG.v(TAG, "Old Width = %d", oldWidth);
		LOG.v(TAG, "Width = %d", width);
		// If the oldHeight is set to 0 then this is the first time through so
		// ignore it.
		// Here are the cases we are looking for:
		// If the new width equals the saved screen height then orientation change.
		// If the oldHeight > the new height then the keyboard is showing.
		// If the oldHeight < the new height the keyboard is hiding.
		if ((oldHeight == 0) || (oldHeight == height)) {
			// We ignore this event as it is the first time through OR nothing
			// has changed.
			LOG.d(TAG, "Ignore this event");
		} else {
			// If the new width equals the saved screen height, the
			// orientation changed; swap the saved screen dimensions.
			if (screenHeight == width) {

				int switchHeight = screenHeight;
				screenHeight = screenWidth;
				screenWidth = switchHeight;
				LOG.v(TAG, "Orientation Change");
			} else if (height > oldHeight) {
				// This means the keyboard has been closed.

				if (app != null) {
					app.appView
							.sendJavascript("cordova.fireDocumentEvent('hidekeyboard');");
				}
			} else if (height < oldHeight) {
				// Otherwise, this is the kb showing event.

				if (app != null) {
					app.appView
							.sendJavascript("cordova.fireDocumentEvent('showkeyboard');");
				}
			}
		}
		oldHeight = height;
		oldWidth = width;
	}
}
