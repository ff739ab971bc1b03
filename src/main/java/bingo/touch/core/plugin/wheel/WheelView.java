package bingo.touch.core.plugin.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows visibleItems rows of its adapter's items around the current item
 * (marked by a band), and moves one item for each row height dragged.
 */
public class WheelView extends LinearLayout {

	// Row height in dp
	private static final int ROW_DP = 40;

	private AbstractWheelTextAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private int rowHeight;
	private float lastY;
	private Paint bandPaint = new Paint();

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		rowHeight = (int) (ROW_DP * context.getResources().getDisplayMetrics().density);
		bandPaint.setColor(0x220000F0);
		rebuild();
	}

	/**
	 * Sets the items; the current item is kept within their count.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		if (count > 0 && currentItem >= count) {
			change(count - 1);
		} else {
			rebuild();
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index: wrapped around when cyclic, else kept within the items.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		change(cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1)));
	}

	/**
	 * Moves at once; the wheel does not animate.
	 */
	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	private void change(int index) {
		int old = currentItem;
		currentItem = index;
		rebuild();
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	// The current item sits in row (visibleItems - 1) / 2; rows beyond the items stay blank
	private void rebuild() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int row = 0; row < visibleItems; row++) {
			int index = currentItem + row - (visibleItems - 1) / 2;
			if (cyclic && count > 0) {
				index = (index % count + count) % count;
			}
			View view = index >= 0 && index < count ? adapter.getItem(index, null, this) : new View(getContext());
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int top = (visibleItems - 1) / 2 * rowHeight;
		canvas.drawRect(0, top, getWidth(), top + rowHeight, bandPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int rows = (int) ((event.getY() - lastY) / rowHeight);
			if (rows != 0) {
				lastY += rows * rowHeight;
				// Dragging down brings earlier items to the middle
				setCurrentItem(currentItem - rows);
			}
		}
		return true;
	}
}
