/*
 * Audio focus listener that takes no action on any focus change; it only reads the static
 * alarmUiShown flag.
 */
package app.alarm.ui;

import android.media.AudioManager;

import ir.zalbenix.app.alarm.AlarmForegroundService;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        boolean uiShown = AlarmForegroundService.alarmUiShown;
    }
}
