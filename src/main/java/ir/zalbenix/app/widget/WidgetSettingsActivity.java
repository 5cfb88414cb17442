/*
 * Hosts a Flutter settings screen for one widget type. onCreate lays out a centered ProgressBar
 * over a FlutterView that starts invisible, then replaces EngineCache.settingsEngine with a newly built
 * engine whose plugins are registered. It attaches the view, installs a HandlerReadyCallHandler on
 * the ir.zalbenix.app/widget_update name and runs the widgetSettingsMain entrypoint. The ready
 * handler and a ReadyTimeoutTask posted 15 seconds later share one readyState object, the channel,
 * the onReady callback and the engine. onDestroy undoes the setup and clears the same engine
 * references.
 */
package ir.zalbenix.app.widget;


import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.sequences.CallbackFunction;

import app.widget.HandlerReadyCallHandler;
import app.widget.ReadyTimeoutTask;




import androidx.appcompat.app.AppCompatActivity;
import app.widget.EngineCache;
import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import kotlin.jvm.internal.Ref;



/**
 * Host activity that renders a widget's Flutter settings page in a
 * {@link FlutterView}.
 *
 * <b>Engine.</b> Every launch destroys any previous
 * {@code "widget_settings_engine"} and creates a fresh one, which is
 * destroyed again in onDestroy.
 *
 * <b>Lifecycle.</b> onResume, onPause and onStop forward the
 * matching lifecycle state to the engine.
 */
public final class WidgetSettingsActivity extends AppCompatActivity {

    private static final String TAG = "WidgetSettingsHost";

    /** Dart entrypoint run by the settings engine. */
    private static final String WIDGET_SETTINGS_ENTRYPOINT = "widgetSettingsMain";

    public ProgressBar progressBar;
    public FlutterView flutterView;
    public FlutterEngine flutterEngine;
    public MethodChannel methodChannel;
    /**
     * This is the default when the launching intent carries no widget_type extra; onCreate
     * reassigns it.
     */
    public String widgetType = "week";
    public boolean engineAttached = false;
    public boolean resumed = false;
    public boolean flutterReady;
    /**
     * Bound to the main looper; onDestroy removes every callback and message queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());


    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to "week", so widgetType is never null after onCreate.
        widgetType = getIntent().getStringExtra("widget_type");
        if (widgetType == null) widgetType = "week";
        Log.d(TAG, "[onCreate] widgetType=" + widgetType);

        // 1. Build the framebuffer + loading indicator.
        FrameLayout root = new FrameLayout(this);

        ProgressBar bar = new ProgressBar(this);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        barParams.gravity = android.view.Gravity.CENTER;
        bar.setLayoutParams(barParams);
        root.addView(bar);
        progressBar = bar;

        // 2. Create the Flutter view, initially invisible.
        FlutterView fv = new FlutterView(this);
        // The view stays hidden behind the ProgressBar; nothing in onCreate itself makes it
        // visible.
        fv.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams fvParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        fv.setLayoutParams(fvParams);
        flutterView = fv;
        root.addView(fv);

        setContentView(root);

        // 3. Replace any previous settings engine with a fresh one, attach it
        //    and run the settings entrypoint.
        FlutterView fvRef = this.flutterView;
        // This one callback object is handed to both the ready handler and the timeout task below.
        CallbackFunction onReady = new CallbackFunction(this, 3);
        Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: destroying old engine if exists");
        Log.d("FlutterEngineManager", "[destroySettingsEngine]");
        FlutterEngine oldEngine = EngineCache.settingsEngine;
        // a() is called on any leftover engine, and both references are cleared before the new
        // engine is built. Neither reference ever holds the old engine alongside the new one.
        if (oldEngine != null) {
            oldEngine.destroy();
        }
        EngineCache.settingsEngine = null;
        FlutterEngineCache.getInstance().put("widget_settings_engine", null);
        Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: creating new FlutterEngine");
        FlutterEngine engine = new FlutterEngine(getApplicationContext());
        // The identity hash tags this engine in the logs and is passed to both the ready handler
        // and the timeout task.
        int engineHash = System.identityHashCode(engine);
        Log.d("FlutterEngineManager",
            "[debug][widget-setting] ensureSettingsEngine: engine created, hashCode=" + engineHash);
        GeneratedPluginRegistrant.registerWith(engine);
        Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: plugins registered");
        // The new engine is published in both places before the view is attached and the
        // entrypoint runs. onDestroy clears these same two references.
        FlutterEngineCache.getInstance().put("widget_settings_engine", engine);
        EngineCache.settingsEngine = engine;
        Log.d("FlutterEngineManager",
            "[debug][widget-setting] ensureSettingsEngine: attaching FlutterView(viewHash="
            + System.identityHashCode(fvRef) + ") to engine(engineHash=" + engineHash + ")");
        fvRef.attachToFlutterEngine(engine);
        Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: FlutterView attached successfully");
        // Shared between the ready handler and the timeout task.
        Ref.BooleanRef readyState = new Ref.BooleanRef();
        DartExecutor executor = engine.getDartExecutor();
        MethodChannel channel = new MethodChannel(executor.getBinaryMessenger(), "ir.zalbenix.app/widget_update");
        // The ready handler is installed before executeDartEntrypoint starts the entrypoint, so it is in
        // place before any of that entrypoint's Dart code runs.
        channel.setMethodCallHandler(new HandlerReadyCallHandler(engineHash, readyState, channel, onReady, engine));
        Log.d("FlutterEngineManager",
            "[debug][widget-setting] ensureSettingsEngine: executing widgetSettingsMain entrypoint");
        executor.executeDartEntrypoint(new DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), WIDGET_SETTINGS_ENTRYPOINT));
        Log.d("FlutterEngineManager",
            "[debug][widget-setting] ensureSettingsEngine: dart entrypoint executed, waiting for handlerReady, engineHash="
            + engineHash);
        // 15000 ms gives the entrypoint 15 seconds. The task is posted on EngineCache.mainHandler,
        // not on this activity's handler, so onDestroy's removeCallbacksAndMessages does not
        // remove it.
        EngineCache.mainHandler.postDelayed(
            new ReadyTimeoutTask(engineHash, readyState, channel, onReady, engine), 15000L);
    }

    @Override public final void onResume() {
        super.onResume();
        // Lifecycle forwarding is skipped whenever flutterEngine is null; resumed
        // is updated either way.
        resumed = true;
        FlutterEngine engine = flutterEngine;
        if (engine != null) {
            engine.getLifecycleChannel().appIsResumed();
        }
    }

    @Override public final void onPause() {
        super.onPause();
        resumed = false;
        FlutterEngine engine = flutterEngine;
        if (engine != null) {
            engine.getLifecycleChannel().appIsInactive();
        }
    }

    @Override public final void onStop() {
        super.onStop();
        resumed = false;
        FlutterEngine engine = flutterEngine;
        if (engine != null) {
            engine.getLifecycleChannel().appIsPaused();
        }
    }

    @Override public final void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        // Work queued on this activity's handler is dropped first, so none of it runs after the
        // view and engine references are nulled below.
        handler.removeCallbacksAndMessages(null);
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        methodChannel = null;
        // flutterView.b() is called only while engineAttached is set. The fields are then reset,
        // so later code sees no stale view or engine.
        if (engineAttached && flutterView != null) {
            flutterView.detachFromFlutterEngine();
        }
        flutterView = null;
        flutterEngine = null;
        engineAttached = false;
        resumed = false;
        Log.d("FlutterEngineManager", "[destroySettingsEngine]");
        // This mirrors the start of onCreate. After onDestroy, neither EngineCache.settingsEngine
        // nor the widget_settings_engine entry holds an engine.
        FlutterEngine settingsEngine = EngineCache.settingsEngine;
        if (settingsEngine != null) {
            settingsEngine.destroy();
        }
        EngineCache.settingsEngine = null;
        FlutterEngineCache.getInstance().put("widget_settings_engine", null);
        super.onDestroy();
    }
}
