/*
 * Stand-in for WorkManager's RescheduleReceiver (androidx.work is an AAR, which Maven puts on no class path):
 * the receiver whose enabled state the project toggles; this project schedules no WorkManager work, so it has nothing to reschedule.
 */
package androidx.work.impl.background.systemalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RescheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
