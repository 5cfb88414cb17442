package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.zalbenix.app.alarm.AlarmActivity;
import ir.zalbenix.app.alarm.AlarmForegroundService;

/**
 * The alarm's in-app broadcasts, by kind. Kind 1 (AlarmActivity): ALARM_STOPPED closes the
 * screen once. Kind 2 (AlarmForegroundService): DISMISS and NOTIFICATION_DELETED stop the alarm,
 * and SNOOZE goes through the service's own ACTION_SNOOZE branch with the broadcast's extras.
 */
public final class ActionReceiver extends BroadcastReceiver {
    public final Object owner;
    public final int kind;

    public ActionReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (kind == 1) {
            AlarmActivity activity = (AlarmActivity) owner;
            if (!activity.dismissed) {
                activity.dismissed = true;
                activity.handler.removeCallbacksAndMessages(null);
                activity.finish();
            }
            return;
        }
        AlarmForegroundService service = (AlarmForegroundService) owner;
        if ("ir.zalbenix.app.ACTION_SNOOZE".equals(action)) {
            service.onStartCommand(intent, 0, 0);
        } else {
            service.stopAlarm();
        }
    }
}
