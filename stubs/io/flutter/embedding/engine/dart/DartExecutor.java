package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for Flutter's DartExecutor (Flutter is not served here). The Dart program is played by the
 * host: it puts each entry function in dartEntrypoints under its name, and running an entry hands
 * that function the Dart end of this engine's channels.
 */
public class DartExecutor {
    public static final Map<String, Consumer<BinaryMessenger>> dartEntrypoints = new HashMap<>();
    private final BinaryMessenger messenger = new BinaryMessenger();

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        Consumer<BinaryMessenger> function = dartEntrypoints.get(dartEntrypoint.dartEntrypointFunctionName);
        if (function != null) {
            function.accept(messenger.peer);
        }
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
