package veldavex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ir.zalbenix.app.MainActivity;
import ir.zalbenix.app.alarm.AlarmBroadcastReceiver;

import org.json.JSONArray;


/**
 * Keeps the system alarm-clock registration in step with the stored alarm list: the nearest
 * future entry of "pending_alarms" is registered with AlarmManager.setAlarmClock (its tick is
 * SYSTEM_ALARM_CLOCK_TICK, which registers again), and the registration is removed when no
 * future alarm is left.
 */
public final class AlarmClockSync {
    public static void sync(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService("alarm");
        Intent tick = new Intent(context, AlarmBroadcastReceiver.class);
        tick.setAction("ir.zalbenix.app.SYSTEM_ALARM_CLOCK_TICK");
        PendingIntent operation = PendingIntent.getBroadcast(context, 29999, tick, 201326592);
        JSONArray pending = VeldaVexScheduler.getPendingAlarms(context);
        long now = System.currentTimeMillis();
        long nearest = Long.MAX_VALUE;
        for (int i = 0; i < pending.length(); i++) {
            long trigger = pending.optJSONObject(i) == null ? -1L : pending.optJSONObject(i).optLong("triggerAtMillis", -1L);
            if (trigger > now && trigger < nearest) {
                nearest = trigger;
            }
        }
        if (nearest == Long.MAX_VALUE) {
            manager.cancel(operation);
            return;
        }
        PendingIntent show = PendingIntent.getActivity(context, 29998, new Intent(context, MainActivity.class), 201326592);
        try {
            manager.setAlarmClock(new AlarmManager.AlarmClockInfo(nearest, show), operation);
        } catch (SecurityException e) {
        }
    }
}
