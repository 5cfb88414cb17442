/*
 * Stand-in for the Flutter embedding's FlutterLoader (the host is not served by any registry):
 * names the folder where the app's Dart bundle would lie.
 */
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
