/*
 * Function0 bound to the AlarmForegroundService, selected by kind, and always returning Unit. Kind 0
 * marks the alarm UI as shown, hides the overlay and opens the alarm activity. Kind 2 opens the
 * activity without either of those steps, and kind 1 and all others stop the alarm.
 */
package app.alarm.ui;

import ir.zalbenix.app.alarm.AlarmForegroundService;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ServiceAction implements Function0 {
    public final int kind;
    public final AlarmForegroundService service;

    public ServiceAction(AlarmForegroundService alarmForegroundService, int i) {
        this.kind = i;
        this.service = alarmForegroundService;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        AlarmForegroundService alarmForegroundService = this.service;
        switch (i) {
            case 0:
                // The static flag is set before the overlay is hidden and the activity launched,
                // so it is already true while the activity starts.
                AlarmForegroundService.alarmUiShown = true;
                alarmForegroundService.hideOverlay();
                alarmForegroundService.launchAlarmActivityDirectly();
                break;
            case 1:
                boolean uiShown = AlarmForegroundService.alarmUiShown;
                alarmForegroundService.stopAlarm();
                break;
            case 2:
                boolean uiShown2 = AlarmForegroundService.alarmUiShown;
                alarmForegroundService.launchAlarmActivityDirectly();
                break;
            default:
                boolean uiShown3 = AlarmForegroundService.alarmUiShown;
                alarmForegroundService.stopAlarm();
                break;
        }
        return Unit.INSTANCE;
    }
}
