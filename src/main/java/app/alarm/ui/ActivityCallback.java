/*
 * Runnable that dismisses the captured AlarmActivity when run. It is passed as the end action of
 * exit animations, so dismissal waits until the animation finishes.
 */
package app.alarm.ui;

import ir.zalbenix.app.alarm.AlarmActivity;

public final class ActivityCallback implements Runnable {
    public final int kind;
    public final AlarmActivity activity;

    public ActivityCallback(AlarmActivity alarmActivity, int i) {
        this.kind = i;
        this.activity = alarmActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        AlarmActivity alarmActivity = this.activity;
        // Both branches make the same dismiss call, so callers may pass kind 0 or 1.
        switch (i) {
            case 0:
                int companion = AlarmActivity.Companion;
                alarmActivity.dismiss();
                return;
            default:
                int companion2 = AlarmActivity.Companion;
                alarmActivity.dismiss();
                return;
        }
    }
}
