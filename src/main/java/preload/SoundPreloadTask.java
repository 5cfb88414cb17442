package preload;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import ir.zalbenix.app.alarm.AlarmForegroundService;

/**
 * Builds the looping alarm player for PREPARE on a worker thread and leaves it, prepared, in the
 * service's preloadedPlayer for START; a failure leaves the field empty, so START builds its own.
 */
public final class SoundPreloadTask implements Runnable {
    public final AlarmForegroundService service;
    public final Uri soundUri;
    public final int kind;

    public SoundPreloadTask(AlarmForegroundService service, Uri soundUri, int kind) {
        this.service = service;
        this.soundUri = soundUri;
        this.kind = kind;
    }

    @Override
    public void run() {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(service, soundUri);
            player.setLooping(true);
            player.prepare();
            service.preloadedPlayer = player;
        } catch (Exception e) {
            player.release();
            Log.w("AlarmService", "Sound preload failed", e);
        }
    }
}
