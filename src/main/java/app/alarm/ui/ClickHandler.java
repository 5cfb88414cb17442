/*
 * Click listener whose id picks how the action runs. Ids 0 and 1 post it to the view's message
 * queue through ActionRunnable, and other ids give haptic feedback and run it at once.
 */
package app.alarm.ui;

import android.view.View;

import ir.zalbenix.app.alarm.AlarmActivity;

import kotlin.jvm.functions.Function0;

public final class ClickHandler implements View.OnClickListener {
    public final Function0 callback;
    public final int id;
    public final View view;

    public ClickHandler(View view, Function0 callback, int id) {
        super();
        this.id = id;
        this.view = view;
        this.callback = callback;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View clicked) {
        switch(this.id) {
            case 0: {
                final View target = this.view;
                final Function0 action = this.callback;
                // Posting defers the action until the current click dispatch has returned, so it
                // runs on a later pass of the view's thread.
                target.post(new ActionRunnable(1, action));
                break;
            }
            case 1: {
                final View target = this.view;
                final Function0 action = this.callback;
                target.post(new ActionRunnable(0, action));
                break;
            }
            default: {
                final View target = this.view;
                int companion = AlarmActivity.Companion;
                target.performHapticFeedback(1);
                this.callback.invoke();
            }
        }
    }
}
