package app.alarm.ui;

import android.util.Log;

import ir.zalbenix.app.alarm.AlarmActivity;
import ir.zalbenix.app.alarm.AlarmForegroundService;

/**
 * The alarm's timed tasks, by kind. Kind 4 (AlarmActivity, 10 s after each build) hides the
 * system bars again, in case a touch brought them back. Kind 5 (AlarmForegroundService, every
 * 3 s while the alarm rings) counts the tick and, once the device comes into active use after the
 * ring began outside it, shows the alarm UI there.
 */
public final class AlarmTimedTask implements Runnable {
    public final Object owner;
    public final int kind;

    public AlarmTimedTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 4) {
            ((AlarmActivity) owner).hideSystemBars();
            return;
        }
        AlarmForegroundService service = (AlarmForegroundService) owner;
        if (!service.alarmRinging) {
            return;
        }
        service.tickCount++;
        boolean inUse = service.isDeviceInActiveUse();
        if (inUse && !Boolean.TRUE.equals(service.wasInActiveUse)) {
            Log.d("AlarmService", "Device came into use while ringing — showing alarm UI");
            service.presentAlarmUi();
        }
        service.wasInActiveUse = inUse;
        if (service.tickHandler != null) {
            service.tickHandler.postDelayed(this, 3000L);
        }
    }
}
