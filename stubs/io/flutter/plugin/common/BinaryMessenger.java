package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's BinaryMessenger (Flutter is not served here): one end, Java's or Dart's, of
 * an engine's channels. A call on a channel reaches the handler that peer, the other end, set for it.
 */
public final class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final BinaryMessenger peer;

    public BinaryMessenger() {
        peer = new BinaryMessenger(this);
    }

    private BinaryMessenger(BinaryMessenger peer) {
        this.peer = peer;
    }
}
