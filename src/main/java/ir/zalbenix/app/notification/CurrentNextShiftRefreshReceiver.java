/*
 * Keeps the current/next shift notification alive across alarms and restarts. The refresh action
 * reposts it through CurrentNextShiftNotification.postNotification. Boot, quick-boot and
 * package-replaced actions either repost it or cancel its refresh alarms, depending on the
 * persisted "enabled" flag. Any exception is caught and logged with the action name, so nothing
 * propagates out of onReceive.
 */
package ir.zalbenix.app.notification;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.shift.notification.CurrentNextShiftNotification;

public final class CurrentNextShiftRefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and null actions are ignored, and an action not listed in the switch falls
        // through without doing anything.
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        try {
            switch (action) {
                case "ir.zalbenix.app.CURRENT_NEXT_SHIFT_REFRESH":
                    Log.d("CurrentNextShiftRefresh", "Refresh triggered");
                    CurrentNextShiftNotification.postNotification(context);
                    break;
                case "android.intent.action.BOOT_COMPLETED":
                case "android.intent.action.MY_PACKAGE_REPLACED":
                case "android.intent.action.QUICKBOOT_POWERON":
                case "com.htc.intent.action.QUICKBOOT_POWERON":
                    Log.d("CurrentNextShiftRefresh", "Boot/package-replaced triggered");

                    SharedPreferences preferences = context.getSharedPreferences(
                            "current_next_shift_notif",
                            Context.MODE_PRIVATE);
                    // The flag defaults to false, so with no stored preference the boot path
                    // cancels alarms instead of posting.
                    boolean enabled = preferences.getBoolean("enabled", false);

                    if (enabled) {
                        Log.d("CurrentNextShiftNotif",
                                "Boot: current/next notification was enabled, reposting");
                        CurrentNextShiftNotification.postNotification(context);
                        // Breaking here skips the cancellation below, so only the disabled case
                        // reaches it.
                        break;
                    }

                    // Notification disabled: cancel both pending refresh alarms.
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // AlarmManager.cancel matches on the PendingIntent, so these request codes,
                    // 30011 and 30012, have to equal the codes createRefreshIntent was given when
                    // the alarms were armed.
                    alarmManager.cancel(CurrentNextShiftNotification.createRefreshIntent(
                            context,
                            30011));
                    alarmManager.cancel(CurrentNextShiftNotification.createRefreshIntent(
                            context,
                            30012));
                    break;
            }
        } catch (Exception e) {
            Log.e("CurrentNextShiftRefresh", "Failed to handle " + action + ": " + e.getMessage());
        }
    }
}
