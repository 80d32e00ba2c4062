package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's MethodChannel (Flutter is not served here): calls go straight to the
 * handler of the other end, with no codec or threads; where it set none, notImplemented.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, new Result() {});
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler handler = messenger.peer.handlers.get(name);
        if (handler == null) {
            callback.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), callback);
        }
    }

    public interface Result {
        default void success(Object result) {
        }

        default void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        default void notImplemented() {
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
