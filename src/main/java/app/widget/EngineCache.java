/*
 * Resolves the shared main Flutter engine. It prefers a static reference, falls back to the
 * FlutterEngineCache entry under main_engine, and drops either one once its engine is found dead.
 * An engine counts as alive while FlutterEngine.engineForId still maps its id to an engine.
 */
package app.widget;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public abstract class EngineCache {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static FlutterEngine mainEngine;
    public static FlutterEngine lastEngine;
    /** The engine behind WidgetSettingsActivity, also cached as widget_settings_engine. */
    public static FlutterEngine settingsEngine;

    public static FlutterEngine getMainEngine() {
        if (mainEngine != null) {
            if (isAlive(mainEngine)) return mainEngine;
            Log.w("FlutterEngineManager", "[getMainEngine] static reference points to a destroyed engine — dropping");
            mainEngine = null;
        }
        FlutterEngine cached = FlutterEngineCache.getInstance().get("main_engine");
        if (cached == null) return null;
        if (!isAlive(cached)) {
            Log.w("FlutterEngineManager", "[getMainEngine] cached engine is destroyed — removing stale cache entry");
            FlutterEngineCache.getInstance().put("main_engine", null);
            return null;
        }
        // A live cached engine is copied into the static field, so the next call skips the cache
        // lookup.
        mainEngine = cached;
        return cached;
    }

    public static boolean isAlive(FlutterEngine engine) {
        try {
            long engineId = engine.getEngineId();
            return FlutterEngine.engineForId(engineId) != null;
        } catch (Throwable e) {
            Log.w("FlutterEngineManager", "[isAlive] could not verify engine state: " + e);
            // If the check itself throws, the engine is assumed alive, so getMainEngine keeps
            // returning it rather than discarding it.
            return true;
        }
    }
}
