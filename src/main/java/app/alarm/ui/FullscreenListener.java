/*
 * Listener that restores the window's full-screen system UI flags whenever a visibility change
 * leaves bit 4 or bit 2 cleared.
 */
package app.alarm.ui;

import android.view.View;

import ir.zalbenix.app.alarm.AlarmActivity;

public final class FullscreenListener implements View.OnSystemUiVisibilityChangeListener {
    public final AlarmActivity activity;

    public FullscreenListener(AlarmActivity alarmActivity) {
        this.activity = alarmActivity;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int i) {
        int companion = AlarmActivity.Companion;
        // Either cleared bit is enough to re-apply the whole 3846 set on the decor view.
        if ((i & 4) == 0 || (i & 2) == 0) {
            this.activity.getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
