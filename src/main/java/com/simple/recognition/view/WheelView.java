/*
 * A vertical LinearLayout of fixed-height TextViews inside the ScrollView holds offset blank rows,
 * then one row per item, then offset blank rows. Child i+offset therefore shows item i. Scrolling
 * to index times itemHeight puts that item in the middle row. Both taps and the end of a drag go
 * through setSeletion, which clamps, scrolls and recolours.
 */
package com.simple.recognition.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：选中行上下各显示offset行，滚动停止时停在最近的一行，点击某行即选中
 */
public class WheelView extends ScrollView {
	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;//选中行上下显示的行数
	private int selectedIndex = 0;
	/**
	 * Forty dp converted to pixels in init; every row height and every chosen scroll position is a
	 * multiple of it.
	 */
	private int itemHeight;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		// setOffset changes the blank rows only if it is called before setItems.
		for (int i = 0; i < offset; i++) {
			views.addView(createView("", -1));
		}
		for (int i = 0; i < items.size(); i++) {
			views.addView(createView(items.get(i), i));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createView("", -1));
		}
		if (getLayoutParams() != null) {
			// The height fits 2*offset+1 rows, e.g. offset 1 gives three rows of 40 dp; before the
			// view has layout params the height is left unchanged.
			getLayoutParams().height = itemHeight * (offset * 2 + 1);
			requestLayout();
		}
		refreshItems();
	}

	private TextView createView(String item, final int index) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		if (index >= 0) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSeletion(index);
				}
			});
		}
		return tv;
	}

	public void setSeletion(int position) {
		if (items.isEmpty()) {
			return;
		}
		// Out-of-range positions are clamped, e.g. 7 with 5 items selects 4 and -2 selects 0.
		selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
		final int y = selectedIndex * itemHeight;
		scrollTo(0, y);
		// The jump applies at once, and the posted smooth scroll repeats the same target after the
		// work already queued on the UI thread has run.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, y);
			}
		});
		refreshItems();
	}

	public int getSeletedIndex() {
		return selectedIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The list may keep flinging after the finger lifts, so the final row is chosen only
			// once scrolling stops.
			settle(getScrollY());
		}
		return handled;
	}

	/** 滚动停止后停在最近的一行 */
	private void settle(final int lastY) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checks every 50 ms until two readings match, then rounds to the nearest row:
				// with 120 px rows, 179 gives (179+60)/120 = 1 and 180 gives 2.
				if (lastY != getScrollY()) {
					settle(getScrollY());
				} else {
					setSeletion((lastY + itemHeight / 2) / itemHeight);
				}
			}
		}, 50);
	}

	private void refreshItems() {
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			// Subtracting offset turns a child index into an item index, so the blank rows, which
			// fall below 0 or past the last item, never match.
			tv.setTextColor(i - offset == selectedIndex ? Color.parseColor("#0288CE") : Color.parseColor("#BBBBBB"));
		}
	}
}
