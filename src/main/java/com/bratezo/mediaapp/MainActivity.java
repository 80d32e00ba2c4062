/*
 * Flutter host activity that registers two method channels with Dart. The screen channel sets
 * whether leaving the app should enter picture-in-picture, and the audio channel turns Dart calls
 * into MediaService intents that carry an "ACTION" extra and, for some actions, a "data" map. The
 * channels and the PiP flag are static, so the handlers and lifecycle callbacks share them.
 * onCreate also lays the window out edge to edge and removes the splash screen without its exit
 * animation.
 */
package com.bratezo.mediaapp;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.window.SplashScreenView;

import androidx.core.view.WindowCompat;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;

public final class MainActivity extends FlutterActivity {
    /**
     * Set by the Dart "should-pip" call and read in onUserLeaveHint.
     */
    public static boolean shouldPip = false;
    /**
     * Assigned in configureFlutterEngine; onUserLeaveHint uses it to tell Dart that PiP started.
     */
    public static MethodChannel screenChannel;
    public static MethodChannel audioChannel;
    
    public static final void onScreenMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if ("should-pip".equals(methodCall.method)) {
            Boolean arg = methodCall.arguments();
            // A null argument counts as false instead of failing on unboxing.
            shouldPip = (arg == null) ? false : arg;
        }
        // Every screen call, known or not, is answered with success(null).
        result.success(null);
    }

    public static final void onAudioMethodCall(MainActivity activity, MethodCall methodCall, MethodChannel.Result result) {
        Intent intent;
        String method = methodCall.method;
        if (method != null) {
            switch (method) {
                case "play":
                    intent = new Intent(activity, MediaService.class);
                    HashMap<String, Object> playData = new HashMap<>();
                    // Arguments the call does not carry are stored as null values in the map.
                    playData.put("name", methodCall.argument("name"));
                    playData.put("url", methodCall.argument("url"));
                    playData.put("color", methodCall.argument("color"));
                    playData.put("banner", methodCall.argument("banner"));
                    playData.put("sleep", methodCall.argument("sleep"));
                    // The map travels as a Serializable extra, and MediaService reads it together
                    // with "ACTION".
                    intent.putExtra("data", playData);
                    intent.putExtra("ACTION", "PLAY");
                    activity.startService(intent);
                    break;
                case "stop":
                    intent = new Intent(activity, MediaService.class);
                    intent.putExtra("ACTION", "STOP");
                    activity.startService(intent);
                    break;
                case "sleep":
                    intent = new Intent(activity, MediaService.class);
                    HashMap<String, Object> sleepData = new HashMap<>();
                    sleepData.put("sleep", methodCall.argument("sleep"));
                    intent.putExtra("data", sleepData);
                    intent.putExtra("ACTION", "SLEEP");
                    activity.startService(intent);
                    break;
                case "get-info":
                    MediaService.MediaState mediaState = MediaService.mediaState;
                    // Returns early so the call is answered exactly once, with MediaService's info
                    // or null when it has no session.
                    result.success((mediaState.getSession() != null) ? mediaState.getInfo() : null);
                    return;
            }
        }

        // Intent cases reply as soon as startService is called, before MediaService has handled
        // the intent; unknown methods also get null.
        result.success(null);
    }

    public static final void removeSplashScreen(SplashScreenView splashScreenView) {
        // Removing the view at once skips the system's exit animation.
        splashScreenView.remove();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the Flutter content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // getSplashScreen exists only from Android 12 (API 31).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getSplashScreen().setOnExitAnimationListener(splashScreenView -> removeSplashScreen(splashScreenView));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler's lambda holds this activity, so the static reference is dropped when the
        // activity is destroyed.
        audioChannel = null;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();

        // PiP starts only when Dart has enabled it and the API level check passes.
        if (shouldPip && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PictureInPictureParams params = new PictureInPictureParams.Builder()
                    .setAspectRatio(Rational.parseRational("16:9"))
                    .build();
            // A 16:9 window, e.g. 320 by 180.
            enterPictureInPictureMode(params);
            // Tells Dart that PiP has started, with no arguments.
            screenChannel.invokeMethod("pipping", null);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Registers the plugins on the engine before this activity's own channels are added.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        screenChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.bratezo.mediaplayer/screen");
        screenChannel.setMethodCallHandler((methodCall, result) -> onScreenMethodCall(methodCall, result));

        audioChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.bratezo.mediaplayer/audio");
        // The lambda passes this activity in so the handler can start MediaService from it.
        audioChannel.setMethodCallHandler((methodCall, result) -> onAudioMethodCall(this, methodCall, result));
    }
}
