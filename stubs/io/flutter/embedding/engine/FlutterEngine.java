/*
 * Stand-in for the Flutter embedding's FlutterEngine (the host is not served by any registry):
 * an engine that runs no Dart, with its DartExecutor and an id that stays registered until
 * destroy. Like the host, it creates the app's LocaleBridge on its localization channel, which
 * sends the device's locales to the Dart side when Dart starts.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import app.locale.LocaleBridge;
import app.platform.ChannelHost;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngine {
    private static final Map<Long, FlutterEngine> ENGINES = new HashMap<>();
    private static long nextId = 1;

    private final long engineId;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);

    public FlutterEngine(Context context) {
        synchronized (ENGINES) {
            engineId = nextId++;
            ENGINES.put(engineId, this);
        }
        LocaleBridge localeBridge = new LocaleBridge(context, new ChannelHost(dartExecutor));
        dartExecutor.onDartStarted = () -> localeBridge.pushLocale(context.getResources().getConfiguration());
    }

    public static FlutterEngine engineForId(long engineId) {
        synchronized (ENGINES) {
            return ENGINES.get(engineId);
        }
    }

    public long getEngineId() {
        return engineId;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public void destroy() {
        synchronized (ENGINES) {
            ENGINES.remove(engineId);
        }
    }
}
