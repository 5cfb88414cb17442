/*
 * No-argument action for AlarmActivity, selected by kind. Kind 0 plays a quick shrink-and-fade of
 * the content and then dismisses, and kind 1 snoozes; both return Unit. Kind 2 and above return
 * pixel lengths as Float values.
 */
package app.alarm.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;

import ir.zalbenix.app.alarm.AlarmActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ActivityTask implements Function0 {
    public final int kind;
    public final AlarmActivity activity;

    public ActivityTask(AlarmActivity alarmActivity, int i) {
        this.kind = i;
        this.activity = alarmActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        AlarmActivity alarmActivity = this.activity;
        Object unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                View contentLayout = alarmActivity.contentLayout;
                ViewPropertyAnimator viewPropertyAnimator;
                // The content fades and shrinks to 94% over 160 ms, and ActivityCallback dismisses
                // only when that animation ends. A null content layout skips both the animation
                // and the dismiss.
                if (contentLayout != null && (viewPropertyAnimator = contentLayout.animate()) != null && (viewPropertyAnimator = viewPropertyAnimator.alpha(0.0f)) != null && (viewPropertyAnimator = viewPropertyAnimator.scaleX(0.94f)) != null && (viewPropertyAnimator = viewPropertyAnimator.scaleY(0.94f)) != null && (viewPropertyAnimator = viewPropertyAnimator.setDuration(160L)) != null && (viewPropertyAnimator = viewPropertyAnimator.setInterpolator(new AccelerateInterpolator())) != null && (viewPropertyAnimator = viewPropertyAnimator.withEndAction(new ActivityCallback(alarmActivity, 0))) != null) {
                    viewPropertyAnimator.start();
                }
                unit = Unit.INSTANCE;
                return unit;
            case 1:
                // The dismissed flag makes snoozing happen at most once and also keeps the swipe
                // exit in ActivityTransition from running afterwards.
                if (alarmActivity.dismissed) {
                    return unit;
                }
                alarmActivity.dismissed = true;
                // Pending handler work is cleared before broadcasting, so queued callbacks do not
                // run after the snooze.
                alarmActivity.handler.removeCallbacksAndMessages(null);
                Intent intent = new Intent("ir.zalbenix.app.ACTION_SNOOZE");
                // The broadcast is limited to this app's package, and the extras carry the alarm's
                // id and texts.
                intent.setPackage(alarmActivity.getPackageName());
                intent.putExtra("alarm_id", alarmActivity.alarmId);
                intent.putExtra("title", alarmActivity.title);
                intent.putExtra("description", alarmActivity.description);
                intent.putExtra("shift_name", alarmActivity.shiftName);
                String type = alarmActivity.alarmType;
                intent.putExtra("type", type);
                alarmActivity.sendBroadcast(intent);
                alarmActivity.finish();
                unit = Unit.INSTANCE;
                return unit;
            case 2:
                int companion = AlarmActivity.Companion;
                // Returns 120 converted by toPx, boxed as a Float.
                return Float.valueOf(alarmActivity.toPx(120));
            default:
                int companion2 = AlarmActivity.Companion;
                // This is half the display height in pixels, for example 1200.0 on a 2400 px tall
                // screen.
                float f = alarmActivity.getResources().getDisplayMetrics().heightPixels / 2.0f;
                return Float.valueOf(f);
        }
    }
}
