package com.aphidmobile.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the android-flip library's flip view, which no registry here serves. Its OpenGL
 * flip animation is a renderer and is not rebuilt: this view shows the adapter's view for the
 * current position, and a horizontal swipe moves to the next or previous one.
 */
public class FlipViewController extends FrameLayout {
	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private final int touchSlop;
	private Adapter adapter;
	private ViewFlipListener listener;
	private View current;
	private int position;
	private float downX;
	private boolean flipByTouchEnabled = true;

	/**
	 * flipOrientation is ignored and pages flip sideways; the library flips vertically or
	 * horizontally by it.
	 */
	public FlipViewController(Context context, int flipOrientation) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		position = 0;
		show();
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		this.listener = listener;
	}

	public void setFlipByTouchEnabled(boolean enabled) {
		flipByTouchEnabled = enabled;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	private void show() {
		View view = adapter.getView(position, current, this);
		if (view != current) {
			removeAllViews();
			addView(view);
			current = view;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downX = event.getX();
		// One finger moving sideways is a flip; anything else goes on to the page.
		return flipByTouchEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& event.getPointerCount() == 1 && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX;
		if (event.getActionMasked() == MotionEvent.ACTION_UP && flipByTouchEnabled && adapter != null
				&& Math.abs(dx) > touchSlop) {
			int next = position + (dx < 0 ? 1 : -1);
			if (next >= 0 && next < adapter.getCount()) {
				position = next;
				show();
				if (listener != null) listener.onViewFlipped(current, position);
			}
		}
		return true;
	}
}
