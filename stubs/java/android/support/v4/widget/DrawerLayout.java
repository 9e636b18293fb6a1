package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout (Maven Central serves no version with it). The
 * first child is the content; the second, the drawer, stays hidden until a rightward swipe from the
 * left edge opens it. A tap beside the open drawer or a leftward swipe closes it.
 */
public class DrawerLayout extends FrameLayout {
	public interface DrawerListener {
		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);
	}

	private final int touchSlop, edgeSize;
	private DrawerListener listener;
	private boolean open;
	private float downX;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Here the drawer is the second child by order; the support DrawerLayout finds drawers by
		// layout_gravity.
		getChildAt(1).setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downX = event.getX();
		return open ? downX > getChildAt(1).getRight() || event.getX() - downX < -touchSlop : downX < edgeSize;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX;
		if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& (open ? dx < -touchSlop || downX > getChildAt(1).getRight() : dx > touchSlop)) {
			open = !open;
			View drawer = getChildAt(1);
			drawer.setVisibility(open ? VISIBLE : GONE);
			if (listener != null) {
				if (open) listener.onDrawerOpened(drawer);
				else listener.onDrawerClosed(drawer);
			}
		}
		return true;
	}
}
