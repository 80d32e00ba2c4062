package io.flutter.embedding.engine.loader;

import android.content.Context;

/** Stand-in for Flutter's FlutterLoader (Flutter is not served here): there is no engine library to load. */
public class FlutterLoader {
    public void startInitialization(Context applicationContext) {
    }

    public void ensureInitializationComplete(Context applicationContext, String[] args) {
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
