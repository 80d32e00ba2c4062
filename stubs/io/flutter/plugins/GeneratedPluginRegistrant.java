package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Stand-in for the file that the Flutter tool writes from the app's plugin list, not here: it registers none. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
