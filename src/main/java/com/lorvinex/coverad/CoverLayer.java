/*
 * Builds the cover ad's view in code for SA and ties it to an AdDialogController. The constructor
 * stacks the countdown, the ad's name and text, and the button in one centered vertical column,
 * and routes button clicks to the controller. show then runs a 300 ms fade whose listener finishes
 * the setup. SA reads layout and countdown right after construction, so show has to come after
 * setContentView.
 */
package com.lorvinex.coverad;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinex.coverad.model.AdInfo;
import com.lorvinex.fwa.common.text.StringUtils;

/** The ad's view: name, text, its button and the countdown. It fades in; a fling closes it. */
final class CoverLayer {
    /**
     * Set on the button so onButtonClick can find it again with findViewById and pass it to the
     * download confirmation, which turns it off while the app downloads.
     */
    static final int BUTTON_ID = 1;

    final LinearLayout layout;
    final TextView countdown;
    /**
     * Package-visible so LayoutTouchBinder can feed it the layout's touches.
     */
    final GestureDetector gestureDetector;

    CoverLayer(final SA activity, AdDialogController controller, AdInfo info) {
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x22, 0x33, 0x44));
        layout.setPadding(48, 48, 48, 48);

        // Starts empty and invisible; AdDialogController.start writes the first number (SECONDS,
        // 5) into it.
        countdown = text(activity, "", 14);
        countdown.setGravity(Gravity.END);
        countdown.setVisibility(View.INVISIBLE);
        layout.addView(countdown);
        layout.addView(text(activity, info.getName(), 24));
        layout.addView(text(activity, info.getText(), 16));

        Button button = new Button(activity);
        button.setId(BUTTON_ID);
        // onButtonClick uses the same test to choose between opening WA and offering a download,
        // so the label always matches what a click will do.
        button.setText(StringUtils.isEmpty(info.getPageUrl()) ? "下载" : "查看");
        button.setOnClickListener(new ButtonClickListener(controller));
        layout.addView(button);

        // Any fling closes the ad, whatever its direction or speed. Posting to the handler runs
        // the close after the current touch event has been handled, not inside it.
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                activity.handler.post(new ActivityCloseTaskAlt(activity));
                return true;
            }
        });
    }

    /**
     * setTextSize with a plain number takes scaled pixels, so the 24, 16 and 14 sizes follow the
     * user's font scale.
     */
    private static TextView text(SA activity, String text, int size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        return view;
    }

    /** Fades the layer in; at its end the countdown shows and touches reach the gesture detector. */
    void show(AdDialogController controller) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        animation.setAnimationListener(new VisibilityAnimationListener(controller,
                new LayoutTouchBinder(this, layout), countdown));
        layout.startAnimation(animation);
    }
}
