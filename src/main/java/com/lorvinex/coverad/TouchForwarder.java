/*
 * Sends every touch on the view to the owning CoverLayer's gesture detector and returns true,
 * consuming the event.
 */
package com.lorvinex.coverad;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {
	private LayoutTouchBinder host;
	
	TouchForwarder(LayoutTouchBinder binder) {
		host = binder;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		host.owner.gestureDetector.onTouchEvent(event);
		return true;
	}
}
