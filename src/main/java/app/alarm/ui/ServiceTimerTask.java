/*
 * Delayed task for AlarmForegroundService chosen by kind. Kind 0 is the auto-stop timeout, kind 1
 * closes the preparation window, and other kinds clear the stopPending flag.
 */
package app.alarm.ui;

import android.util.Log;

import ir.zalbenix.app.alarm.AlarmForegroundService;

public final class ServiceTimerTask implements Runnable {
    public final int kind;
    public final AlarmForegroundService service;

    public ServiceTimerTask(AlarmForegroundService alarmForegroundService, int i) {
        this.kind = i;
        this.service = alarmForegroundService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        AlarmForegroundService alarmForegroundService = this.service;
        switch (i) {
            case 0:
                boolean uiShown = AlarmForegroundService.alarmUiShown;
                Log.d("Acme.Alarm", "Auto-stop timer fired");
                alarmForegroundService.stopAlarm();
                return;
            case 1:
                // If an alarm started ringing during the window, the service is left running.
                // Otherwise preload state is cleared and the service stops itself.
                if (!alarmForegroundService.alarmRinging) {
                    Log.d("Acme.Alarm", "Prepare window closed without an alarm — stopping service");
                    alarmForegroundService.clearPreloadState();
                    alarmForegroundService.stopSelf();
                    return;
                }
                return;
            default:
                alarmForegroundService.stopPending = false;
                return;
        }
    }
}
