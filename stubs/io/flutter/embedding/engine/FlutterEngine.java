package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for Flutter's FlutterEngine (Flutter is not served here): a DartExecutor and its channels. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Drops the handlers of both ends, so that no call reaches a destroyed engine. */
    public void destroy() {
        BinaryMessenger messenger = dartExecutor.getBinaryMessenger();
        messenger.handlers.clear();
        messenger.peer.handlers.clear();
    }
}
