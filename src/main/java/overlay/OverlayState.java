package overlay;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import ir.zalbenix.app.R;

import kotlin.jvm.functions.Function0;

/**
 * The alarm's heads-up banner (layout alarm_overlay_banner) shared by the service, the receiver
 * and AlarmActivity: pendingView is the banner that PREPARE inflated ahead of time, activeView
 * the one on screen, and overlayInfo what the window held for it.
 */
public final class OverlayState {
    public static volatile View pendingView;
    public static volatile View activeView;
    public static volatile Object overlayInfo;

    /** The banner can be drawn over other apps only with the overlay permission. */
    public static boolean canShow(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Puts the texts on the banner and joins its two buttons to the given actions: the first
     * opens the alarm screen (where the alarm keeps ringing), the second stops the alarm.
     */
    public static void bind(View view, String title, String description, Function0 onOpen, Function0 onStop) {
        ((TextView) view.findViewById(R.id.overlay_title)).setText(title);
        TextView descriptionView = view.findViewById(R.id.overlay_description);
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.overlay_open).setOnClickListener(v -> onOpen.invoke());
        view.findViewById(R.id.overlay_stop).setOnClickListener(v -> onStop.invoke());
    }
}
