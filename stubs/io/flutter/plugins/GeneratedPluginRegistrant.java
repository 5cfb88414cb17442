/*
 * Stand-in for the registrant that the Flutter tool generates (the host is not served by any
 * registry): this build has no Flutter plugins, so there is nothing to register.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine engine) {
    }
}
