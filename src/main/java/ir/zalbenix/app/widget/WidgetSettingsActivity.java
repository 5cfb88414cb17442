/*
 * Hosts a Flutter settings screen for one widget type. onCreate lays out a centered ProgressBar
 * over an n_2 that starts invisible, then replaces EngineCache.settingsEngine with a newly built
 * engine whose plugins are registered. It attaches the view, installs a HandlerReadyCallHandler on
 * the ir.zalbenix.app/widget_update name and runs the widgetSettingsMain entrypoint. The ready
 * handler and a ReadyTimeoutTask posted 15 seconds later share one readyState object, the channel,
 * the onReady callback and the engine. onDestroy undoes the setup and clears the same engine
 * references.
 */
package ir.zalbenix.app.widget;

import a1.d_2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.sequences.CallbackFunction;

import flutterengine.EngineCache;
import app.widget.HandlerReadyCallHandler;
import app.widget.ReadyTimeoutTask;

import g5.k_2;

import h5.p;

import i.h_2;
import i.i_2;
import i.j;

import io.flutter.plugins.GeneratedPluginRegistrant;

import w4.c0_2;
import w4.n_2;

import x4.c_2;

/**
 * Host activity that renders a widget's Flutter settings page in a
 * {@link n_2}.
 *
 * <b>Engine.</b> Every launch destroys any previous
 * {@code "widget_settings_engine"} and creates a fresh one, which is
 * destroyed again in onDestroy.
 *
 * <b>Lifecycle.</b> onResume, onPause and onStop forward the
 * matching lifecycle state to the engine.
 */
public final class WidgetSettingsActivity extends j {

    private static final String TAG = "WidgetSettingsHost";

    /** Dart entrypoint run by the settings engine. */
    private static final String WIDGET_SETTINGS_ENTRYPOINT = "widgetSettingsMain";

    public ProgressBar progressBar;
    public n_2 flutterView;
    public c_2 flutterEngine;
    public p methodChannel;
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

    public WidgetSettingsActivity() {
        ((k_2) i_3.c).f("androidx:appcompat", new h_2(this));
        k(new i_2(this));
    }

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
        n_2 fv = new n_2(
            this,
            new w4.h_2(this, false));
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
        n_2 fvRef = this.flutterView;
        // This one callback object is handed to both the ready handler and the timeout task below.
        CallbackFunction onReady = new CallbackFunction(this, 3);
        Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: destroying old engine if exists");
        Log.d("FlutterEngineManager", "[destroySettingsEngine]");
        c_2 oldEngine = EngineCache.settingsEngine;
        // a() is called on any leftover engine, and both references are cleared before the new
        // engine is built. Neither reference ever holds the old engine alongside the new one.
        if (oldEngine != null) {
            oldEngine.a();
        }
        EngineCache.settingsEngine = null;
        v0.p.c().d("widget_settings_engine", null);
        Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: creating new FlutterEngine");
        c_2 engine = new c_2(getApplicationContext());
        // The identity hash tags this engine in the logs and is passed to both the ready handler
        // and the timeout task.
        int engineHash = System.identityHashCode(engine);
        Log.d("FlutterEngineManager",
            "[debug][widget-setting] ensureSettingsEngine: engine created, hashCode=" + engineHash);
        GeneratedPluginRegistrant.registerWith(engine);
        Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: plugins registered");
        // The new engine is published in both places before the view is attached and the
        // entrypoint runs. onDestroy clears these same two references.
        v0.p.c().d("widget_settings_engine", engine);
        EngineCache.settingsEngine = engine;
        Log.d("FlutterEngineManager",
            "[debug][widget-setting] ensureSettingsEngine: attaching FlutterView(viewHash="
            + System.identityHashCode(fvRef) + ") to engine(engineHash=" + engineHash + ")");
        fvRef.a(engine);
        Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: FlutterView attached successfully");
        // Shared between the ready handler and the timeout task.
        c7.n_2 readyState = new c7.n_2();
        k.j executor;
        p channel = new p((c0_2) (executor = engine.c).k, "ir.zalbenix.app/widget_update");
        // The ready handler is installed before executor.f starts the entrypoint, so it is in
        // place before any of that entrypoint's Dart code runs.
        channel.b(new HandlerReadyCallHandler(engineHash, readyState, channel, onReady, engine));
        Log.d("FlutterEngineManager",
            "[debug][widget-setting] ensureSettingsEngine: executing widgetSettingsMain entrypoint");
        executor.f(new y4.a_2((String) ((b5.c_2) d_2.J().f).e.g, WIDGET_SETTINGS_ENTRYPOINT), null);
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
        // Lifecycle forwarding is skipped whenever flutterEngine or its g field is null; resumed
        // is updated either way.
        resumed = true;
        c_2 engine = flutterEngine;
        if (engine != null) {
            g5.b_2 lifecycle = engine.g;
            if (lifecycle != null) {
                lifecycle.a(2, lifecycle.c);
            }
        }
    }

    @Override public final void onPause() {
        super.onPause();
        resumed = false;
        c_2 engine = flutterEngine;
        if (engine != null) {
            g5.b_2 lifecycle = engine.g;
            if (lifecycle != null) {
                lifecycle.a(5, lifecycle.c);
            }
        }
    }

    @Override public final void onStop() {
        super.onStop();
        resumed = false;
        c_2 engine = flutterEngine;
        if (engine != null) {
            g5.b_2 lifecycle = engine.g;
            if (lifecycle != null) {
                lifecycle.a(3, lifecycle.c);
            }
        }
    }

    @Override public final void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        // Work queued on this activity's handler is dropped first, so none of it runs after the
        // view and engine references are nulled below.
        handler.removeCallbacksAndMessages(null);
        if (methodChannel != null) {
            methodChannel.b(null);
        }
        methodChannel = null;
        // flutterView.b() is called only while engineAttached is set. The fields are then reset,
        // so later code sees no stale view or engine.
        if (engineAttached && flutterView != null) {
            flutterView.b();
        }
        flutterView = null;
        flutterEngine = null;
        engineAttached = false;
        resumed = false;
        Log.d("FlutterEngineManager", "[destroySettingsEngine]");
        // This mirrors the start of onCreate. After onDestroy, neither EngineCache.settingsEngine
        // nor the widget_settings_engine entry holds an engine.
        c_2 settingsEngine = EngineCache.settingsEngine;
        if (settingsEngine != null) {
            settingsEngine.a();
        }
        EngineCache.settingsEngine = null;
        v0.p.c().d("widget_settings_engine", null);
        super.onDestroy();
    }
}
