package app.callbacks;

import android.view.View;

import io.flutter.plugin.common.MethodChannel;

import ir.zalbenix.app.widget.WidgetSettingsActivity;

import java.util.List;

import kotlin.Pair;

/**
 * Posted follow-ups, by kind. Kind 6 plays AlarmActivity's queued entrances: each (view, delay)
 * pair fades and slides in from its hidden start pose after its delay. Kind 8 takes the one-shot
 * handlerReady handler off the settings engine's channel. Kind 9 shows WidgetSettingsActivity's
 * Flutter view in place of its progress bar.
 */
public final class DeferredTask implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
                for (Object item : (List) target) {
                    Pair entry = (Pair) item;
                    ((View) entry.getFirst()).animate().alpha(1f).translationY(0f).scaleX(1f).scaleY(1f)
                            .setStartDelay(((Number) entry.getSecond()).longValue()).setDuration(450L).start();
                }
                return;
            case 8:
                ((MethodChannel) target).setMethodCallHandler(null);
                return;
            default:
                WidgetSettingsActivity activity = (WidgetSettingsActivity) target;
                if (activity.flutterView != null) activity.flutterView.setVisibility(View.VISIBLE);
                if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
        }
    }
}
