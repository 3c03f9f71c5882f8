/*
 * Waits for an animation to end and only then attaches a TouchForwarder to the layout, so touches
 * reach the owner's gesture detector only after the animation finishes; repeat and start are
 * ignored.
 */
package com.lorvinex.coverad;

import android.view.animation.Animation;
import android.widget.LinearLayout;

final class LayoutTouchBinder implements Animation.AnimationListener {
	final CoverLayer owner;
	private LinearLayout layout;
	
	LayoutTouchBinder(CoverLayer cl, LinearLayout layout) {
		owner = cl;
		this.layout = layout;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		layout.setOnTouchListener(new TouchForwarder(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}
}
