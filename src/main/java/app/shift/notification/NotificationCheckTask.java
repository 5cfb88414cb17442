package app.shift.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

/**
 * The second look, 400 ms after posting, for a notification that the system did not list at
 * once. Kind 0 checks the current/next shift notification and logs the outcome. Kind 1 checks the
 * native week notification and, when it is still missing and notifications are enabled, posts the
 * week as text instead.
 */
public final class NotificationCheckTask implements Runnable {
    public final Context context;
    public final NotificationManager manager;
    public final boolean notificationsEnabled;
    public final Object payload;
    public final int kind;

    public NotificationCheckTask(Context context, NotificationManager manager, boolean notificationsEnabled, Object payload, int kind) {
        this.context = context;
        this.manager = manager;
        this.notificationsEnabled = notificationsEnabled;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            boolean active = CurrentNextShiftNotification.hasActiveNotification(context, manager);
            Log.d("CurrentNextShiftNotif", "Delayed check: notification " + (active ? "active" : "still missing"));
            return;
        }
        if (WeekNotifications.hasActiveNotification(context, manager)) {
            Log.d("WeekNativeNotif", "Delayed check: week notification active");
        } else if (notificationsEnabled) {
            Log.w("WeekNativeNotif", "Delayed check: week notification still missing — posting text form");
            WeekNotifications.postTextNotification(context, (String) payload, manager);
        }
    }
}
