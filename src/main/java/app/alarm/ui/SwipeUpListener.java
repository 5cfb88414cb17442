/*
 * Touch listener that treats an upward swipe over a view as a click. A down event stores the raw Y
 * in the shared Ref.FloatRef, and release fires onSwipe when the finger rose by more than threshold.
 */
package app.alarm.ui;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Ref;

public final class SwipeUpListener implements View.OnTouchListener {
    public final Ref.FloatRef state;
    public final float threshold;
    public final ClickHandler onSwipe;

    public SwipeUpListener(Ref.FloatRef initialState, float initialThreshold, ClickHandler handler) {
        this.state = initialState;
        this.threshold = initialThreshold;
        this.onSwipe = handler;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean action = false;
        switch (event.getActionMasked()) {
            case 0:
                this.state.element = event.getRawY();
                return false;
            case 1:
                float currentY = event.getRawY();
                float delta = this.state.element - currentY;
                // Raw Y is screen-based, so moving the view does not skew delta. For example, a
                // start of 800, a release at 650 and a threshold of 100 give a delta of 150, which
                // fires.
                if (delta > this.threshold) {
                    this.onSwipe.onClick(view);
                    action = true;
                } else {
                    action = false;
                }
                return action;
            default:
                return false;
        }
    }
}
