package com.lorvinex.coverad;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {
    private Animation.AnimationListener listener;
    private View view;

    VisibilityAnimationListener(AdDialogController adDialogController, Animation.AnimationListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation arg0) {
        listener.onAnimationEnd(arg0);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation arg0) {
        listener.onAnimationRepeat(arg0);
    }

    @Override
    public final void onAnimationStart(Animation arg0) {
        listener.onAnimationStart(arg0);
    }
}
