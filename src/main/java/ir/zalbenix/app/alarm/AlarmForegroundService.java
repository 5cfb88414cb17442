/*
 * Runs one ringing alarm as a foreground service driven by intent actions. PREPARE builds both
 * notification variants, an overlay banner view and a sound player ahead of the trigger time.
 * START goes foreground, shows the alarm UI and starts the sound. SNOOZE or STOP end the ring.
 * State built at PREPARE reaches START through the static prepared* fields,
 * OverlayState.pendingView and preloadedPlayer, and START either uses or clears each of them.
 * stopAlarm is the single full teardown, while releaseAlarmResources frees sound, focus, wake
 * lock, overlay and timers without ending the service, so START can replace an alarm that is
 * already ringing.
 */
package ir.zalbenix.app.alarm;

import overlay.OverlayState;

import veldavex.VeldaVexScheduler;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import app.alarm.ui.AlarmTimedTask;

import app.alarm.ui.AudioFocusListener;
import app.alarm.ui.ServiceAction;
import app.alarm.ui.ServiceTimerTask;

import app.util.CoreUtils;


import receiver.ActionReceiver;

import ir.zalbenix.app.R;


import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

import preload.SoundPreloadTask;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;


/**
 * A started service only, since onBind returns null. One instance holds one alarm at a time in its
 * instance fields, and each START or PREPARE overwrites them.
 */
public final class AlarmForegroundService extends Service {

    private static final String TAG = "ZalbeNix.Alarm";
    private static final String OVERLAY_TAG = "ZalbeNix.AlarmOverlay";

    /**
     * The alarm channel has sound and IMPORTANCE_HIGH, and createNotificationChannels recreates it
     * when its importance has dropped. CHANNEL_ID_QUIET is the low-importance silent channel used
     * by buildNotification(true).
     */
    private static final String CHANNEL_ID = "ir.zalbenix.app_alarm_active_v2";
    private static final String CHANNEL_ID_QUIET = "ir.zalbenix.app_alarm_active_quiet";
    /**
     * Id of the foreground notification; stopAlarm cancels this id and the one just below it.
     */
    private static final int NOTIFICATION_ID = 9999;

    /**
     * Distinct request codes keep the PendingIntents in buildNotification apart. The content and
     * full-screen intents wrap the same Intent, so without different codes they would be one
     * PendingIntent, and FLAG_UPDATE_CURRENT would merge them.
     */
    private static final int REQ_CONTENT = 10001;
    private static final int REQ_FULL_SCREEN = 10002;
    private static final int REQ_DISMISS = 10003;
    private static final int REQ_DELETED = 10005;

    /**
     * START, STOP, SNOOZE, PREPARE and PREPARE_STOP arrive through onStartCommand. DISMISS, SNOOZE
     * and NOTIFICATION_DELETED are registered for actionReceiver in onCreate. ALARM_STOPPED is
     * broadcast by stopAlarm, and ALARM_FIRE is set on the intent that snoozeAlarm schedules.
     */
    private static final String ACTION_START_ALARM = "ir.zalbenix.app.ACTION_START_ALARM";
    private static final String ACTION_STOP_ALARM = "ir.zalbenix.app.ACTION_STOP_ALARM";
    private static final String ACTION_SNOOZE = "ir.zalbenix.app.ACTION_SNOOZE";
    private static final String ACTION_PREPARE_ALARM = "ir.zalbenix.app.ACTION_PREPARE_ALARM";
    private static final String ACTION_PREPARE_ALARM_STOP = "ir.zalbenix.app.ACTION_PREPARE_ALARM_STOP";
    private static final String ACTION_DISMISS = "ir.zalbenix.app.ACTION_DISMISS";
    private static final String ACTION_NOTIFICATION_DELETED = "ir.zalbenix.app.ACTION_NOTIFICATION_DELETED";
    private static final String ACTION_ALARM_STOPPED = "ir.zalbenix.app.ACTION_ALARM_STOPPED";
    private static final String ACTION_ALARM_FIRE = "ir.zalbenix.app.ALARM_FIRE";

    // Whether the service is alive: set in onCreate, cleared in onDestroy.
    public static volatile boolean isRunning;
    // Whether the alarm UI (overlay or full-screen page) is currently shown.
    public static volatile boolean alarmUiShown;
    // Prepared state cached at ACTION_PREPARE time for a specific alarm and trigger time.
    public static volatile int preparedId = -1;
    /**
     * These are static, so the cache outlives this instance. They are written together at the end
     * of the PREPARE notification step and reset to -1, 0 and null both at START and in
     * clearPreloadState.
     */
    public static volatile long preparedTriggerMillis;
    public static volatile Notification preparedNotification;
    public static volatile Notification preparedQuietNotification;

    /**
     * START resets tickCount and wasInActiveUse each time it schedules a new tick task.
     * wasInActiveUse stays null until the first START.
     */
    public int tickCount;
    public Boolean wasInActiveUse;

    /**
     * The player that is sounding now. START sets it from either the preloaded or a freshly built
     * player, and only releaseAlarmResources stops and releases it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Acquired at START with a 330 000 ms timeout and released in releaseAlarmResources.
     */
    public PowerManager.WakeLock wakeLock;

    // ── Audio focus ──

    public AudioFocusRequest focusRequest;
    /**
     * requestAudioFocus sets only one of focusRequest (API 26+) or focusListener (older versions).
     * releaseAlarmResources abandons focus with that same object and then clears both fields.
     */
    public AudioFocusListener focusListener;

    /**
     * START posts autoStopTask on mainHandler after the configured auto-stop delay, and PREPARE
     * posts prepareTimeoutTask after the clamped prepare timeout. Each task is removed before it
     * is replaced, so only one of each is pending.
     */
    public ServiceTimerTask autoStopTask;
    public ServiceTimerTask prepareTimeoutTask;
    /**
     * Both handlers run on the main looper, so posted tasks run on the same thread as
     * onStartCommand.
     */
    public Handler mainHandler;
    public Handler tickHandler;
    public AlarmTimedTask tickTask;

    /**
     * alarmRinging guards stopAlarm so its teardown runs once per ring. It also makes PREPARE and
     * PREPARE_STOP leave a ringing alarm alone.
     */
    public volatile boolean alarmRinging;
    public volatile boolean stopPending;
    /** True when the alarm was snoozed, so stopAlarm() does not pass its id as the reminder exclusion. */
    public boolean snoozed;
    /**
     * snoozeAlarm copies this field into the fire intent and the persisted entry; it is not one of
     * that method's parameters.
     */
    public boolean recurring;
    /**
     * Trigger time of the current alarm, used for the displayed HH:mm and as the snooze base. A
     * missing extra defaults to now at START but to 0 at PREPARE, where 0 selects the fixed 120 s
     * prepare timeout.
     */
    public long triggerAtMillis;
    // Sound URI setting read at ACTION_PREPARE time, compared again at ACTION_START.
    public String preloadedSoundUri;
    // The prepared (buffered) MediaPlayer built at ACTION_PREPARE time.
    public volatile MediaPlayer preloadedPlayer;

    /**
     * Identity and text of the current alarm, overwritten by each START and PREPARE. Null string
     * extras become empty strings, and a missing type becomes "day".
     */
    public int alarmId = -1;
    public String title = "";
    public String description = "";
    public String shiftName = "";
    public String alarmType = "";

    /**
     * Receives the actions registered in onCreate and is unregistered in onDestroy.
     */
    public final ActionReceiver actionReceiver = new ActionReceiver(this, 2);

    @Override
    public final void onCreate() {
        super.onCreate();
        isRunning = true;
        // Channels must exist before any notification that uses them is posted. PREPARE calls this
        // again before building its notifications.
        createNotificationChannels();
        mainHandler = new Handler(getMainLooper());

        // Handler for the periodic tick task
        tickHandler = new Handler(getMainLooper());

        // Register receiver to catch Dismiss/Snooze actions
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DISMISS);
        filter.addAction(ACTION_SNOOZE);
        filter.addAction(ACTION_NOTIFICATION_DELETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33+ the receiver is registered as not exported, so other apps cannot send it
            // these actions. The PendingIntents from buildNotification are sent under this app's
            // identity and still arrive.
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand action=" + (intent != null ? intent.getAction() : null) + " (intent null=" + (intent == null) + ")");

        // A null intent means the system restarted the service. Only the active flag is cleared
        // here; no alarm is started and no UI or sound is set up.
        if (intent == null) {
            Log.w(TAG, "onStartCommand with null intent — system restart, keeping alarm alive");
            CoreUtils.setAlarmActive(this, false);
            return START_REDELIVER_INTENT;
        }

        String action = intent.getAction();
        if (action == null) {
            return START_REDELIVER_INTENT;
        }

        switch (action) {
            case ACTION_START_ALARM: {
                // START reads the same extras as PREPARE, except that a missing trigger time
                // defaults to now rather than 0.
                alarmId = intent.getIntExtra("alarm_id", -1);
                title = intent.getStringExtra("title");
                if (title == null) title = "";
                description = intent.getStringExtra("description");
                if (description == null) description = "";
                shiftName = intent.getStringExtra("shift_name");
                if (shiftName == null) shiftName = "";
                alarmType = intent.getStringExtra("type");
                if (alarmType == null) alarmType = "day";
                recurring = intent.getBooleanExtra("is_recurring", false);
                triggerAtMillis = intent.getLongExtra("trigger_at_millis", System.currentTimeMillis());
                Log.d(TAG, "ACTION_START id=" + alarmId + " title=" + title);

                // Notification prepared for this exact alarm and trigger time, or null.
                final Notification usePrepared;
                {
                    Context _pCtx = getApplicationContext();
                    Notification _p = CoreUtils.getPreparedNotification(_pCtx, alarmId, triggerAtMillis);
                    usePrepared = _p;
                    // Consume (one-shot): reset prepare state so stale data can't fire again
                    preparedId = -1;
                    preparedTriggerMillis = 0L;
                    preparedNotification = null;
                    preparedQuietNotification = null;
                }

                // A second START while ringing frees the old alarm's sound, overlay, timers and
                // wake lock. releaseAlarmResources leaves alarmRinging and the foreground state
                // alone, so the new alarm reuses the same service and notification id.
                if (alarmRinging) {
                    Log.d(TAG, "ACTION_START — another alarm is ringing, stopping it first");
                    releaseAlarmResources();
                }
                alarmRinging = true;

                // Set before startForeground so that, if it fails, stopAlarm clears the flag
                // again.
                CoreUtils.setAlarmActive(this, true);

                // 1) Go foreground first, using the prepared notification when available.
                try {
                    Notification toPost = usePrepared;
                    // With no prepared notification, the variant is chosen now: quiet while the
                    // phone is in active use, and the full-screen variant otherwise.
                    if (toPost == null) {
                        toPost = buildNotification(isDeviceInActiveUse());
                    }
                    // If the service was started with startForegroundService, the platform
                    // requires this call within a few seconds. It therefore comes before the
                    // slower UI and sound steps.
                    startForeground(NOTIFICATION_ID, toPost);
                    Log.d(TAG, "startForeground succeeded (preloaded=" + (usePrepared != null) + ")");
                } catch (Exception e) {
                    Log.e(TAG, "startForeground FAILED", e);
                    // alarmRinging is already true here, so stopAlarm runs its full teardown.
                    // START_NOT_STICKY keeps the system from restarting the service for this
                    // failed start.
                    stopAlarm();
                    return START_NOT_STICKY;
                }

                // 1b) Wake lock to turn the screen on. 5 minutes + 30s safety timeout;
                //     stopAlarm()/onDestroy() release it explicitly.
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
                // ON_AFTER_RELEASE keeps it on briefly after the lock is released.
                wakeLock = pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE,
                        "ir.zalbenix.app:alarm_wakelock"
                );
                // The timeout is 5 * 60 * 1000 + 30 000 = 330 000 ms, which is 30 s past the
                // default 5-minute auto-stop. It is fixed and does not follow the
                // auto_stop_minutes setting.
                wakeLock.acquire(5 * 60 * 1000L + 30_000L);

                // 2) Overlay when the phone is in active use, otherwise the full-screen page.
                try {
                    // Active use is checked once here. It selects the overlay path, which falls
                    // back to the activity itself. Otherwise any leftover overlay and prepared
                    // view are dropped by hideOverlay and the full-screen activity is launched. An
                    // exception in this step is logged, and the sound step still runs.
                    if (isDeviceInActiveUse()) {
                        presentAlarmUi();
                    } else {
                        hideOverlay();
                        launchAlarmActivityDirectly();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "presentAlarmUi failed", e);
                }

                // 3) Alarm sound. A player prepared at ACTION_PREPARE only needs start();
                //    otherwise build and prepare one now.
                boolean soundStarted = false;
                // Copying preloadedPlayer into a local and nulling the field hands the player to
                // this block. That way clearPreloadState below does not release a player that is
                // now sounding.
                if (preloadedPlayer != null) {
                    MediaPlayer player = preloadedPlayer;
                    preloadedPlayer = null;
                    // Only use the preloaded player if the sound setting hasn't changed.
                    String currentUri = getSharedPreferences("alarm_settings", Context.MODE_PRIVATE)
                            .getString("alarm_sound_uri", null);
                    // Compares the current setting with the one recorded at PREPARE. For example,
                    // if another tone was picked between PREPARE and START, the preloaded player
                    // is released and soundStarted stays false, so the slow path builds a player
                    // for the new URI.
                    if (!Intrinsics.areEqual(currentUri, preloadedSoundUri)) {
                        Log.d(TAG, "Alarm sound changed since prepare — discarding preloaded sound");
                        try { player.release(); } catch (Exception ignored) {}
                        preloadedSoundUri = null;
                        // Fall through to the slow path below to build a fresh player.
                    } else {
                    preloadedSoundUri = null;
                    // If start fails, the player is released and soundStarted stays false, so the
                    // slow path builds a fresh player.
                    try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        AudioAttributes attrs = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        requestAudioFocus(am, attrs);
                        player.start();
                        mediaPlayer = player;
                        soundStarted = true;
                        Log.d(TAG, "Preloaded alarm sound started instantly");
                    } catch (Exception e) {
                        Log.w(TAG, "Preloaded sound start failed — rebuilding", e);
                        try { player.release(); } catch (Exception ignored) {}
                        mediaPlayer = null;
                    }
                    } // end else (URI still valid)
                }
                // The slow path is also taken when there was no preloaded player. It uses the URI
                // setting if non-empty, else the default alarm tone, else the default notification
                // tone. prepare() is synchronous, so a slow source delays the rest of START.
                if (!soundStarted) {
                try {
                    String uriStr = getSharedPreferences("alarm_settings", Context.MODE_PRIVATE)
                            .getString("alarm_sound_uri", null);
                    Uri soundUri = (uriStr != null && !uriStr.isEmpty())
                            ? Uri.parse(uriStr)
                            : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    if (soundUri == null) soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    AudioAttributes attrs = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();
                    requestAudioFocus(am, attrs);
                    MediaPlayer player = new MediaPlayer();
                    try {
                        player.setAudioAttributes(attrs);
                        player.setDataSource(this, soundUri);
                        player.setLooping(true);
                        player.prepare();
                        player.start();
                    } catch (Exception e) {
                        player.release();
                        throw e;
                    }
                    mediaPlayer = player;
                } catch (Exception e) {
                    // Any failure with the chosen URI, whether in the data source, prepare or
                    // start, leads to a second player with the default alarm tone. If that also
                    // fails, only the UI and notification remain.
                    Log.e(TAG, "Failed to start alarm sound with custom URI, trying default", e);
                    try {
                        AudioAttributes attrs = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setAudioAttributes(attrs);
                            player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                            player.setLooping(true);
                            player.prepare();
                            player.start();
                        } catch (Exception playError) {
                            player.release();
                            throw playError;
                        }
                        mediaPlayer = player;
                    } catch (Exception fallbackError) {
                        Log.e(TAG, "Failed to start alarm sound with default URI", fallbackError);
                    }
                }
                }
                // Always clear preloaded state after ACTION_START regardless of path taken.
                clearPreloadState();

                // 4) Cancel any existing auto-stop timer first
                if (autoStopTask != null && mainHandler != null) {
                    mainHandler.removeCallbacks(autoStopTask);
                }

                // auto_stop_minutes defaults to 5, giving 5 * 60 * 1000 = 300 000 ms. A setting of
                // 0 posts the task with no delay.
                long autoStopDelay = getSharedPreferences("alarm_settings", Context.MODE_PRIVATE)
                        .getInt("auto_stop_minutes", 5) * 60 * 1000L; // default 5 minutes

                // Schedule auto-stop
                autoStopTask = new ServiceTimerTask(this, 0);
                if (mainHandler != null) {
                    mainHandler.postDelayed(autoStopTask, autoStopDelay);
                }

                // Cancel any existing tick before scheduling a new one
                if (tickTask != null && tickHandler != null) {
                    tickHandler.removeCallbacks(tickTask);
                }
                tickTask = null;
                tickCount = 0;
                // Snapshot taken at ring time; it is reset together with tickCount for every new
                // ring.
                wasInActiveUse = isDeviceInActiveUse();
                tickTask = new AlarmTimedTask(this, 5);
                if (tickHandler != null) {
                    // The first tick runs 3 000 ms after START.
                    tickHandler.postDelayed(tickTask, 3000L);
                }
                break;
            }

            // While an alarm rings, this request is ignored and control reaches the final
            // START_REDELIVER_INTENT. Otherwise the prepared state is dropped and the service
            // stops itself.
            case ACTION_PREPARE_ALARM_STOP: {
                if (alarmRinging) {
                    break;
                }
                Log.d(TAG, "ACTION_PREPARE_STOP — closing prepare service");
                clearPreloadState();
                stopSelf();
                return START_REDELIVER_INTENT;
            }

            case ACTION_STOP_ALARM: {
                // stopAlarm returns at once when nothing is ringing, so this does not stop a
                // service that has only prepared.
                stopAlarm();
                return START_REDELIVER_INTENT;
            }

            case ACTION_SNOOZE: {
                // Alarm identity comes from the intent, falling back to the current alarm.
                int serviceSnoozeId = intent.getIntExtra("alarm_id", alarmId);
                String serviceSnoozeTitle = intent.getStringExtra("title");
                if (serviceSnoozeTitle == null) serviceSnoozeTitle = title;
                String serviceSnoozeDesc = intent.getStringExtra("description");
                if (serviceSnoozeDesc == null) serviceSnoozeDesc = description;
                String serviceSnoozeShift = intent.getStringExtra("shift_name");
                if (serviceSnoozeShift == null) serviceSnoozeShift = shiftName;
                String serviceSnoozeType = intent.getStringExtra("type");
                if (serviceSnoozeType == null) serviceSnoozeType = alarmType;
                // snooze_duration defaults to 10 minutes, and snoozeAlarm raises any value below 1
                // to 1.
                int serviceSnoozeMinutes = getSharedPreferences("alarm_settings", Context.MODE_PRIVATE)
                        .getInt("snooze_duration", 10);
                // snoozeAlarm sets snoozed before stopAlarm runs, so stopAlarm passes -1 instead
                // of this id to the nearest-alarm reminder.
                if (snoozeAlarm(serviceSnoozeId, serviceSnoozeMinutes,
                        serviceSnoozeTitle, serviceSnoozeDesc,
                        serviceSnoozeShift, serviceSnoozeType)) {
                    stopAlarm();
                    return START_REDELIVER_INTENT;
                }
                // If failed, keep the alarm ringing as a safety measure
                break;
            }

            // ---- Pre-fire prepare path ----
            // Builds the notifications, the overlay view and the sound player ahead
            // of ACTION_START_ALARM.
            case ACTION_PREPARE_ALARM: {
                // If alarm is already ringing, ignore.
                if (alarmRinging) {
                    return START_NOT_STICKY;
                }
                // PREPARE overwrites the same identity fields START reads, so a later START for a
                // different alarm simply replaces them.
                alarmId = intent.getIntExtra("alarm_id", -1);
                title = intent.getStringExtra("title");
                if (title == null) title = "";
                description = intent.getStringExtra("description");
                if (description == null) description = "";
                shiftName = intent.getStringExtra("shift_name");
                if (shiftName == null) shiftName = "";
                alarmType = intent.getStringExtra("type");
                if (alarmType == null) alarmType = "day";
                recurring = intent.getBooleanExtra("is_recurring", false);
                // The default of 0 means no trigger time. It selects the fixed 120 000 ms timeout
                // below and is formatted as the displayed time.
                triggerAtMillis = intent.getLongExtra("trigger_at_millis", 0L);
                Log.d(TAG, "ACTION_PREPARE id=" + alarmId + " title=" + title);

                final long triggerTime = triggerAtMillis;
                // fireDelayMs is negative when PREPARE arrives after the trigger time. Examples: a
                // trigger 60 s away gives 60 000 + 30 000 = 90 000 ms; 200 s away gives 230 000,
                // clamped to 150 000; 15 s late gives 15 000, raised to 20 000.
                final long fireDelayMs = triggerTime - System.currentTimeMillis();
                Log.d(TAG, "ACTION_PREPARE — preloading alarm UI/notification/sound (trigger in " + fireDelayMs + "ms)");

                // A newer PREPARE replaces the pending timeout instead of adding a second one.
                if (prepareTimeoutTask != null && mainHandler != null) {
                    mainHandler.removeCallbacks(prepareTimeoutTask);
                }
                // Clamp the prepare timeout to [20s, 150s].
                long prepareTimeoutMs = triggerTime > 0
                        ? CoreUtils.coerceInRange(fireDelayMs + 30_000L, 20_000L, 150_000L)
                        : 120_000L;
                prepareTimeoutTask = new ServiceTimerTask(this, 1);
                if (mainHandler != null) {
                    mainHandler.postDelayed(prepareTimeoutTask, prepareTimeoutMs);
                }

                try {
                    // Build both notification variants now and cache them for ACTION_START.
                    createNotificationChannels();
                    // Both variants are built from the fields just set, and preparedId and
                    // preparedTriggerMillis are stored with them to record which alarm and time
                    // the cache belongs to. If either build throws, none of the four static fields
                    // is written.
                    int notifId = this.alarmId;
                    long nTrigger = triggerAtMillis;
                    Notification fullScreenNotification = buildNotification(false);
                    Notification quietNotification = buildNotification(true);
                    preparedId = notifId;
                    preparedTriggerMillis = nTrigger;
                    // preparedNotification holds the full-screen variant and
                    // preparedQuietNotification the quiet one.
                    preparedNotification = fullScreenNotification;
                    preparedQuietNotification = quietNotification;
                    Log.d(TAG, "Prepare: both notification variants cached (id=" + this.alarmId + ")");
                } catch (Exception e) {
                    Log.w(TAG, "Prepare notification preload failed (non-fatal)", e);
                }
                // Inflate and bind the overlay banner view now; it is added to the window at fire time.
                try {
                    // The overlay text is built the same way presentAlarmUi builds it: the fixed
                    // prefix plus HH:mm, with the shift subtitle as description.
                    String prepText = formatTime(triggerAtMillis);
                    String prepTitle = "یادآور ساعت " + prepText;
                    String prepDesc = getShiftSubtitle();
                    ServiceAction prepOnDismiss = new ServiceAction(this, 2);
                    ServiceAction prepOnSnooze = new ServiceAction(this, 3);
                    if (OverlayState.canShow(this)) {
                        try {
                            LayoutInflater inflater = LayoutInflater.from(this);
                            // Inflated with no parent because the view is added to the window
                            // manager only later, in presentAlarmUi, which binds it again with its
                            // own callbacks.
                            View overlayView = inflater.inflate(R.layout.alarm_overlay_banner, null);
                            OverlayState.bind(overlayView, prepTitle, prepDesc, prepOnDismiss, prepOnSnooze);
                            OverlayState.pendingView = overlayView;
                            Log.d(OVERLAY_TAG, "Overlay heads-up view prepared (preload)");
                        } catch (Exception e) {
                            Log.e(OVERLAY_TAG, "Failed to prepare overlay heads-up view", e);
                            // After a failed inflate or bind there is no prepared view, so
                            // presentAlarmUi inflates a fresh one.
                            OverlayState.pendingView = null;
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Prepare overlay preload failed (non-fatal)", e);
                }

                // Pre-build the alarm sound player on a worker thread. The URI setting
                // is recorded so ACTION_START can verify it hasn't changed.
                SharedPreferences sp = getSharedPreferences("alarm_settings", MODE_PRIVATE);
                // The raw setting, including null, is what START compares against, not the
                // resolved URI.
                String soundUriStr = sp.getString("alarm_sound_uri", null);
                preloadedSoundUri = soundUriStr;
                Uri soundUri = (soundUriStr != null && !soundUriStr.isEmpty())
                        ? Uri.parse(soundUriStr)
                        : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (soundUri == null) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                // START uses preloadedPlayer only if it is non-null at that moment; otherwise
                // START builds its own player on the slow path.
                new Thread(new SoundPreloadTask(this, soundUri, 3)).start();
                // START_NOT_STICKY means that if the system kills a service that is only
                // preparing, it is not restarted.
                return START_NOT_STICKY;
            }

            default:
                break;
        }

        // Actions that reach here ask the system to redeliver the last intent if the process is
        // killed. These include START, a failed snooze and a PREPARE_STOP ignored while ringing.
        return START_REDELIVER_INTENT;
    }

    /** Formats millis as "HH:mm" for the notification text. */
    public static String formatTime(long millis) {
        // Uses the default time zone and the 24-hour field, so 7:05 pm becomes "19:05".
        // String.format uses the default locale, which also decides the digits.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** Subtitle for shift alarms: the title, else the shift name; empty for other alarm types. */
    public final String getShiftSubtitle() {
        // Non-shift alarms get an empty subtitle, and buildNotification then hides the description
        // view.
        if (!Intrinsics.areEqual(alarmType, "shift")) {
            return "";
        }
        // For a shift alarm, the title is preferred and the shift name is used when the title is
        // blank. If both are blank, the result is the fixed label alone; otherwise the label
        // prefix is joined to the chosen name with Hashing.concat.
        String name = title;
        if (StringsKt.isBlank(name)) {
            name = shiftName;
        }
        if (StringsKt.isBlank(name)) {
            return "یادآور شیفت";
        }
        return "یادآور شیفت : " + name;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents and the
        // registered receiver.
        return null;
    }

    /** Builds the alarm notification.
     *  When {@code quiet} == false: alarm channel, full-screen intent and
     *  heads-up content view.
     *  When {@code quiet} == true: quiet channel, no full-screen intent.
     *  Does not post anything; the returned notification is safe to cache. */
    public final Notification buildNotification(boolean quiet) {
        // Tapping the notification and its full-screen action both open the intent from
        // CoreUtils.createAlarmIntent; they differ only in request code.
        Intent contentIntent = CoreUtils.createAlarmIntent(getApplicationContext(), alarmId, title, description, shiftName, alarmType);
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, REQ_CONTENT, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, REQ_FULL_SCREEN, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // PendingIntent for the dismiss button, restricted to our own package.
        Intent dismissIntent = new Intent(ACTION_DISMISS);
        // setPackage makes the broadcast explicit to this app, matching the not-exported receiver
        // registered in onCreate.
        dismissIntent.setPackage(getPackageName());
        PendingIntent mainDismiss = PendingIntent.getBroadcast(this, REQ_DISMISS, dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // PendingIntent broadcast on swipe-dismiss.
        Intent deletedIntent = new Intent(ACTION_NOTIFICATION_DELETED);
        // Sent when the notification is swiped away; actionReceiver is registered for this action.
        deletedIntent.setPackage(getPackageName());
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, REQ_DELETED, deletedIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        String timeStr = formatTime(triggerAtMillis);
        String shiftSubtitle = getShiftSubtitle();

        // One RemoteViews instance serves as both the collapsed and the heads-up layout in the
        // full variant, and as the collapsed layout in the quiet one.
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_alarm);
        expandedView.setTextViewText(R.id.notif_title, "یادآور ساعت " + timeStr);
        expandedView.setTextViewText(R.id.notif_description, shiftSubtitle);
        // Hidden whenever the subtitle is empty, which is the case for every non-shift alarm.
        expandedView.setViewVisibility(R.id.notif_description, shiftSubtitle.isEmpty() ? View.GONE : View.VISIBLE);
        // Always show dismiss button only
        expandedView.setOnClickPendingIntent(R.id.notif_stop_button, mainDismiss);

        String channelId = quiet ? CHANNEL_ID_QUIET : CHANNEL_ID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        // Fields of the builder and of its notification object are set directly, and build()
        // produces the Notification that is returned.
        Notification notification = builder.notification;
        notification.icon = R.drawable.ic_alarm_bell;
        builder.color = Color.parseColor("#5B5FEF");
        // Ongoing and not auto-cancelled, so tapping the notification does not remove it while the
        // alarm rings.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
        // Priority and category apply below API 26, where there are no channels; from API 26 the
        // channel's importance decides how the notification alerts.
        builder.priority = Notification.PRIORITY_MAX;
        builder.category = Notification.CATEGORY_ALARM;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        notification.deleteIntent = deletePendingIntent;
        builder.showWhen = false;
        builder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength("یادآور ساعت " + timeStr);
        builder.contentText = NotificationCompat.Builder.limitCharSequenceLength(shiftSubtitle);

        // Only the full variant carries fullScreenIntent and the heads-up view; the quiet one uses
        // the low-importance channel without either. Both set ONLY_ALERT_ONCE, so posting the same
        // id again does not alert again.
        if (!quiet) {
            builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
            builder.fullScreenIntent = fullScreenPendingIntent;
            builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
            builder.contentView = expandedView;
            builder.headsUpContentView = expandedView;
            builder.contentIntent = contentPendingIntent;
        } else {
            builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
            builder.contentIntent = contentPendingIntent;
            builder.contentView = expandedView;
        }
        return builder.build();
    }

    /** Clears preloaded notification state and releases any prepared MediaPlayer and overlay view. */
    public final void clearPreloadState() {
        // Resets the same static cache that START consumes. It is called from PREPARE_STOP, START
        // and releaseAlarmResources, so a preloaded player is released when a prepare is cancelled
        // or the alarm rings.
        preparedId = -1;
        preparedTriggerMillis = 0L;
        preparedNotification = null;
        preparedQuietNotification = null;
        preloadedSoundUri = null;
        // Release errors are ignored, and the field is nulled either way.
        try { if (preloadedPlayer != null) preloadedPlayer.release(); } catch (Exception ignored) {}
        preloadedPlayer = null;
        // Release any prepared overlay view
        OverlayState.pendingView = null;
    }

    /** Creates the alarm and quiet notification channels, recreating the alarm
     *  channel if its importance has been lowered. */
    public final void createNotificationChannels() {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = getSystemService(NotificationManager.class);

        // Delete the degraded channel if present.
        String activeChannelId = CHANNEL_ID;
        NotificationChannel existing = nm.getNotificationChannel(activeChannelId);
        // Creating a channel under an existing id does not raise its importance. A channel lowered
        // below IMPORTANCE_HIGH is therefore deleted first and then created afresh below.
        if (existing != null && existing.getImportance() < NotificationManager.IMPORTANCE_HIGH) {
            nm.deleteNotificationChannel(activeChannelId);
        }

        // Create default alarm channel.
        Uri channelSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (channelSound == null) channelSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, "آلارم فعال", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("آلارم فعال");
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setBypassDnd(true);
        channel.setShowBadge(false);
        channel.enableLights(true);
        channel.setLightColor(Color.parseColor("#5B4FB7"));
        // The channel sound is the default alarm tone, or the notification tone if none exists.
        // The alarm itself plays through the service's own MediaPlayer.
        channel.setSound(channelSound, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        nm.createNotificationChannel(channel);

        // Silent channel, used while the alarm popup is on screen.
        String quietChannelId = CHANNEL_ID_QUIET;
        // The quiet channel is created only when missing. Unlike the alarm channel, its settings
        // are never checked again.
        if (nm.getNotificationChannel(quietChannelId) == null) {
            NotificationChannel qChannel = new NotificationChannel(
                    quietChannelId, "آلارم فعال (بی\u200cصدا)", NotificationManager.IMPORTANCE_LOW);
            qChannel.setDescription("اعلان آلارم بدون صدا و بدون بنر (وقتی popup آلارم روی صفحه است)");
            qChannel.setSound(null, null);
            qChannel.enableVibration(false);
            qChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            qChannel.setShowBadge(false);
            nm.createNotificationChannel(qChannel);
        }
    }

    /** Hides the overlay heads-up: removes the view from the window and
     * clears the overlay state. Safe to call from any state. */
    public final void hideOverlay() {
        // pendingView is cleared too, so hiding the overlay also discards a view prepared at
        // PREPARE. This is why presentAlarmUi reads pendingView before calling this.
        OverlayState.pendingView = null;
        final View toRemove = OverlayState.activeView;
        // Nulling activeView before removing the view makes a second call do nothing.
        OverlayState.activeView = null;
        if (toRemove != null) {
            try {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                try {
                    // removeView throws if the view is not attached to the window; that exception
                    // is ignored.
                    wm.removeView(toRemove);
                } catch (Exception ignored) {
                }
                Log.d(OVERLAY_TAG, "Overlay heads-up hidden");
            } catch (Exception e) {
                Log.e(OVERLAY_TAG, "Failed to hide overlay", e);
            }
        }
    }

    /** Returns true when the screen is on and the keyguard is not shown. */
    public final boolean isDeviceInActiveUse() {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Returns false, for example, when the screen is on but the lock screen is showing,
            // and when the screen is off. Any exception also yields false, which sends START down
            // the full-screen activity path.
            boolean screenOn = pm.isInteractive();
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            boolean keyguardLocked = km.isKeyguardLocked();
            return screenOn && !keyguardLocked;
        } catch (Exception e) {
            Log.w(TAG, "isDeviceInActiveUse failed — assuming not in use", e);
            return false;
        }
    }

    /** Starts the full-screen alarm activity directly; on failure the
     * notification's full-screen intent remains the fallback. */
    public final void launchAlarmActivityDirectly() {
        try {
            Intent i = CoreUtils.createAlarmIntent(getApplicationContext(), alarmId, title, description, shiftName, alarmType);
            // On failure, alarmUiShown is reset so it does not report a UI that never appeared.
            // The notification's full-screen intent is then the only route to the activity.
            startActivity(i);
            Log.d(TAG, "AlarmActivity launched directly (no full-screen intent delay)");
        } catch (Exception e) {
            alarmUiShown = false;
            Log.w(TAG, "Direct AlarmActivity launch failed — relying on full-screen intent", e);
        }
    }

    /** Stores the alarm in the pending-alarms list used for recovery. An existing
     *  entry with the same id only gets its trigger times updated. */
    public final void persistPendingAlarm(int alarmId, long triggerAtMillis,
                                     String title, String description,
                                     String shiftName, String type,
                                     boolean isRecurring) {
        try {
            // Entries form a JSON array string stored under pending_alarms in the alarm_recovery
            // preferences, starting from "[]" when nothing is stored.
            SharedPreferences prefs = getSharedPreferences("alarm_recovery", Context.MODE_PRIVATE);
            String existing = prefs.getString("pending_alarms", "[]");
            if (existing == null) existing = "[]";
            JSONArray list = new JSONArray(existing);
            boolean found = false;
            for (int j = 0; j < list.length(); j++) {
                JSONObject e = list.getJSONObject(j);
                // Entries are matched by id only. A match keeps its title, type and other fields,
                // and both time fields get the new value. For example, {id: 7, triggerAtMillis: T}
                // rescheduled to T2 becomes triggerAtMillis = snoozedUntilMillis = T2.
                if (e.optInt("id", -1) == alarmId) {
                    // Update existing entry.
                    e.put("triggerAtMillis", triggerAtMillis);
                    e.put("snoozedUntilMillis", triggerAtMillis);
                    found = true;
                    break;
                }
            }
            // A new entry also records snoozedUntilMillis equal to triggerAtMillis.
            if (!found) {
                JSONObject entry = new JSONObject();
                entry.put("id", alarmId);
                entry.put("triggerAtMillis", triggerAtMillis);
                entry.put("snoozedUntilMillis", triggerAtMillis);
                entry.put("title", title);
                entry.put("description", description);
                entry.put("shiftName", shiftName);
                entry.put("type", type);
                entry.put("isRecurring", isRecurring);
                list.put(entry);
            }
            // apply() writes in the background. If the stored JSON cannot be parsed, the method
            // throws before reaching here and nothing is written.
            prefs.edit().putString("pending_alarms", list.toString()).apply();
        } catch (Exception e) {
            /* persistence is best-effort */
        }
    }

    /**
     * Re-schedules the alarm the given number of minutes (at least one) after
     * the later of its trigger time and now, and updates persistence and reminders.
     * Returns true on success so callers know whether to proceed with stopAlarm().
     */
    public final boolean snoozeAlarm(int alarmId, int minutes, String title, String description,
                                String shiftName, String type) {
        VeldaVexScheduler.removeFiredAlarm(this, alarmId);

        // Clamp to at least 1 minute.
        int clampedMinutes = Math.max(minutes, 1);
        // Snooze time is counted from the later of the trigger time and now. For example, a
        // trigger at 08:00, snoozed at 08:02 for 10 minutes, gives 08:12; minutes of 0 or less
        // count as 1.
        long newTriggerAtMillis = clampedMinutes * 60 * 1000L + Math.max(triggerAtMillis, System.currentTimeMillis());

        try {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent fireIntent = new Intent(this, AlarmBroadcastReceiver.class);
            fireIntent.setAction(ACTION_ALARM_FIRE);
            fireIntent.putExtra("alarm_id", alarmId);
            fireIntent.putExtra("title", title);
            fireIntent.putExtra("description", description);
            fireIntent.putExtra("shift_name", shiftName);
            fireIntent.putExtra("type", type);
            fireIntent.putExtra("is_recurring", recurring);

            // The request code is the alarm id, so a later snooze of the same alarm builds an
            // equal PendingIntent and replaces the earlier scheduled alarm instead of adding a
            // second.
            PendingIntent pendingFire = PendingIntent.getBroadcast(this, alarmId, fireIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // On Android 12+, use the exact variant only when exact alarms are allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newTriggerAtMillis, pendingFire);
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newTriggerAtMillis, pendingFire);
                }
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newTriggerAtMillis, pendingFire);
            }

            Log.d(TAG, "snoozeAlarm: alarm " + alarmId + " re-scheduled in " + clampedMinutes + "m");

            // The SNOOZE action calls stopAlarm right after a true return, and stopAlarm reads
            // this flag and resets it.
            snoozed = true;
            // Update persistence so crash recovery reflects the new snooze time.
            persistPendingAlarm(alarmId, newTriggerAtMillis, title, description, shiftName, type, recurring);

            // Replace the pre-alarm reminder and prepare alarm with ones for the snoozed time.
            VeldaVexScheduler.cancelPreAlarmReminder(this, alarmId, false);
            VeldaVexScheduler.schedulePreAlarmReminder(this, alarmId, newTriggerAtMillis, title);
            VeldaVexScheduler.scheduleAlarmPrepare(this, alarmId, newTriggerAtMillis,
                    title, description, shiftName, type, false);

            VeldaVexScheduler.notifyAlarmSnoozed(newTriggerAtMillis, alarmId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "snoozeAlarm FAILED for alarm " + alarmId, e);
            return false;
        }
    }

    /**
     * Full teardown of one ring: clears the flags, releases resources, cancels notifications,
     * sends the STOPPED broadcast and posts the nearest-alarm reminder. It then leaves the
     * foreground and stops the service. It is called for STOP, a successful SNOOZE, a failed
     * startForeground and onDestroy.
     */
    public final void stopAlarm() {
        // The alarmRinging guard makes the teardown run once even when calls repeat, such as
        // stopSelf here followed by onDestroy. It also means a service that has only prepared is
        // not stopped by this method.
        if (!alarmRinging) {
            // Already stopped.
            return;
        }
        alarmRinging = false;
        CoreUtils.setAlarmActive(this, false);
        alarmUiShown = false;

        Log.d(TAG, "stopAlarm — cleaning up all resources");
        releaseAlarmResources();

        // Cancel both notification IDs.
        try {
            NotificationManager nm =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NOTIFICATION_ID);
            nm.cancel(NOTIFICATION_ID - 1);
        } catch (Exception ignored) {
        }

        // Package-scoped STOPPED broadcast.
        try {
            Intent stoppedIntent = new Intent(ACTION_ALARM_STOPPED);
            stoppedIntent.setPackage(getPackageName());
            sendBroadcast(stoppedIntent);
        } catch (Exception ignored) {}

        // A dismissed alarm's id is passed so the nearest-alarm reminder skips it;
        // after a snooze nothing is excluded.
        int nearestAlarmIdToRepost = snoozed ? -1 : alarmId;
        // Reset so the next ring starts as not snoozed.
        snoozed = false;

        try {
            VeldaVexScheduler.postReminderForNearestAlarm(this, nearestAlarmIdToRepost);
        } catch (Exception ignored) {
        }
        // STOP_FOREGROUND_REMOVE also removes the foreground notification. stopSelf then ends the
        // service, and onDestroy calls this method again with alarmRinging already false.
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * Releases everything held by the current alarm: tick and auto-stop
     * callbacks, overlay, preloaded state, MediaPlayer, audio focus and
     * wake lock. Does not touch the service lifecycle.
     */
    public final void releaseAlarmResources() {
        // Removes the timers first, then the overlay and preload state, then the sound, audio
        // focus and wake lock. Every step tolerates a missing object, so this can run even when
        // nothing was started.
        if (tickTask != null && tickHandler != null) {
            tickHandler.removeCallbacks(tickTask);
        }
        tickTask = null;

        // Cancel any scheduled auto-stop so it doesn't fire after release.
        if (autoStopTask != null && mainHandler != null) {
            mainHandler.removeCallbacks(autoStopTask);
        }

        hideOverlay();
        clearPreloadState();
        try {
            // stop and release share one try block, and the field is nulled whether or not they
            // succeed.
            // stop also has its own catch, so a player in an error state is still released.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException ignored) {}
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception ignored) {}
        mediaPlayer = null;

        // Release audio focus when alarm stops.
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Abandons focus with the same object that requestAudioFocus stored for this API
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    am.abandonAudioFocusRequest(focusRequest);
                }
            } else {
                if (focusListener != null) {
                    am.abandonAudioFocus(focusListener);
                }
            }
        } catch (Exception ignored) {}
        focusRequest = null;
        focusListener = null;

        try {
            // Release errors are ignored, such as releasing a lock whose 330 000 ms timeout has
            // already expired.
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception ignored) {
        }
        wakeLock = null;
    }

    /** Requests audio focus for alarm playback. */
    public final void requestAudioFocus(AudioManager am, AudioAttributes attrs) {
        // AUDIOFOCUS_GAIN requests lasting focus. The request object or listener is kept in a
        // field because abandoning focus needs that same instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attrs)
                    .setOnAudioFocusChangeListener(new AudioFocusListener())
                    .build();
            am.requestAudioFocus(focusRequest);
        } else {
            focusListener = new AudioFocusListener();
            am.requestAudioFocus(focusListener,
                    AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Shows the alarm while the phone is in active use: the overlay banner when
     * the overlay permission is granted, otherwise (or if adding the overlay
     * fails) the full-screen alarm page. Does nothing when the phone is not in
     * active use or the alarm UI is already shown.
     */
    public final void presentAlarmUi() {
        if (!isDeviceInActiveUse() || alarmUiShown) {
            return;
        }

        String timeText = "یادآور ساعت " + formatTime(triggerAtMillis);
        String subtitle = getShiftSubtitle();
        // Banner callbacks: open the alarm screen, and stop. PREPARE created its own with other codes,
        // and the bind below passes these instead, also for a reused prepared view.
        ServiceAction onDismiss = new ServiceAction(this, 0);
        ServiceAction onSnooze = new ServiceAction(this, 1);

        if (OverlayState.canShow(this)) {
            try {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                // Reuse the view prepared at ACTION_PREPARE, if any.
                View origView = OverlayState.pendingView;
                OverlayState.pendingView = null;
                hideOverlay();
                View view = (origView != null)
                        ? origView
                        : LayoutInflater.from(this).inflate(R.layout.alarm_overlay_banner, null);
                OverlayState.bind(view, timeText, subtitle, onDismiss, onSnooze);
                // activeView is set before addView so hideOverlay can find and remove the view. On
                // failure it is reset and the activity is launched instead.
                OverlayState.activeView = view;
                // Overlays need TYPE_APPLICATION_OVERLAY from API 26; older versions use
                // TYPE_PHONE.
                int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;
                // Full width and content height. FLAG_NOT_FOCUSABLE keeps key input with the app
                // underneath while the banner is shown.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        overlayType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.x = 0;
                // Places the banner 8 dp below the top edge, converted to pixels. For example,
                // density 2.75 gives 22 px, and the cast drops any fraction.
                lp.y = (int) (8 * getResources().getDisplayMetrics().density);
                wm.addView(view, lp);
                Log.d(OVERLAY_TAG, "Overlay heads-up shown (persistent until user stops)");
            } catch (Exception e) {
                Log.e(OVERLAY_TAG, "Failed to show overlay heads-up", e);
                OverlayState.activeView = null;
                fallbackLaunchAlarmActivity();
                return;
            }
            Log.d(TAG, "heads-up shown as direct overlay (no system chrome)");
        } else {
            Log.d(OVERLAY_TAG, "Cannot show overlay — SYSTEM_ALERT_WINDOW permission missing");
            fallbackLaunchAlarmActivity();
        }
    }

    /** Launches the full-screen AlarmActivity when the overlay cannot be shown. */
    private void fallbackLaunchAlarmActivity() {
        Log.d(TAG, "overlay unavailable — launching full-screen alarm page (never a notification banner)");
        launchAlarmActivityDirectly();
    }

    @Override
    public final void onDestroy() {
        Log.d(TAG, "onDestroy — service being destroyed");
        isRunning = false;
        // stopAlarm does nothing when no alarm is ringing, so the active flag is cleared again
        // here in every case.
        stopAlarm();
        CoreUtils.setAlarmActive(this, false);
        try {
            // Unregistering throws if the receiver is not registered; that exception is ignored.
            unregisterReceiver(actionReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Only logs; the service keeps running when the app's task is removed.
        Log.d(TAG, "onTaskRemoved — task removed but alarm continues");
        super.onTaskRemoved(intent);
    }

}
