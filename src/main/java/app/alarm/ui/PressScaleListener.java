/*
 * Touch listener that shrinks a view to 90% on press and springs it back to full size with an
 * overshoot on release or cancel.
 */
package app.alarm.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import ir.zalbenix.app.alarm.AlarmActivity;

public final class PressScaleListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int companion = AlarmActivity.Companion;
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == 0) {
            view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(110L).start();
        } else if (actionMasked == 1 || actionMasked == 3) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(180L).setInterpolator(new OvershootInterpolator(2.0f)).start();
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the scale feedback.
        return false;
    }
}
