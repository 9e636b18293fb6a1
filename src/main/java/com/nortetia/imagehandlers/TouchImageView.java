package com.nortetia.imagehandlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that a pinch zooms, from its fitted size up to MAX_SCALE times, and a drag pans
 * while zoomed. The activity hears of zooming in and back out when it is a ZoomListener.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f, lastX, lastY;
	private Activity activity;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped to 1..MAX_SCALE: at scale 3 a factor of 2 gives 4, not 6.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				if (scale == 1f) {
					// Zooms from the fitted image, then draws through the view's own matrix.
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// Scales by the ratio, so the matrix holds newScale times the fitted size: from 2
				// to 3 it multiplies by 1.5.
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				// Tells the activity only when crossing 1, on zooming in from fitted or back to
				// it.
				if ((scale == 1f) != (newScale == 1f) && activity instanceof ZoomListener)
					((ZoomListener) activity).onZoom(newScale > 1f);
				scale = newScale;
				// Back at 1, FIT_CENTER drops any pan, and the next zoom starts again from the
				// fitted matrix.
				if (scale == 1f) setScaleType(ScaleType.FIT_CENTER);
				return true;
			}
		});
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()
				&& event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// Kept on every event, down included, so the first move measures from where the finger
		// landed.
		lastX = event.getX();
		lastY = event.getY();
		// Takes every event, so the detector sees whole gestures.
		return true;
	}
}
