package com.bratezo.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays, for the tests and the start, the Android host (the services that the app starts or binds, and
 * a streamed url) and the Dart side (entries "main" and "service" and their calls). The application
 * comes from the manifest; MainActivity is launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    static final String URL = "http://localhost/stream";
    final Application app = RuntimeEnvironment.getApplication();
    BinaryMessenger dart;
    /** The methods that Java called on Dart's screen channel. */
    final List<String> fromJava = new ArrayList<>();
    /** Where the "service" entry answers "method" when its caller says. */
    MethodChannel.Result dartAnswer;
    ActivityController<MainActivity> activity;
    ServiceController<MediaService> media;
    ServiceController<AndroidAutoService> auto;
    MediaBrowserCompat browser;

    @Before
    public void launch() {
        MediaService.mediaState.info = null;
        addStream(URL);
        DartExecutor.dartEntrypoints.put("main", dart -> {
            this.dart = dart;
            new MethodChannel(dart, "com.bratezo.mediaplayer/screen").setMethodCallHandler((call, result) -> fromJava.add(call.method));
        });
        DartExecutor.dartEntrypoints.put("service", dart -> new MethodChannel(dart, "com.bratezo.mediaplayer/main")
                .setMethodCallHandler((call, result) -> dartAnswer = "method".equals(call.method) ? result : null));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopServices() {
        if (auto != null) {
            browser.disconnect();
            auto.destroy();
        }
        if (media != null) {
            media.destroy();
        }
    }

    static void addStream(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dart's call on a channel; returns what Java answered. */
    Object call(String channel, String method, Object arguments) {
        Object[] answer = {"no answer"};
        new MethodChannel(dart, "com.bratezo.mediaplayer/" + channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }
        });
        return answer[0];
    }

    /** MediaService, created once, gets the next intent that started it, which must carry this action. */
    Intent deliver(String action) {
        Intent intent;
        do {
            // passes over the intents that bound a service
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.hasExtra("ACTION"));
        assertEquals(action, intent.getStringExtra("ACTION"));
        createMediaService();
        media.withIntent(intent).startCommand(0, 1);
        idle();
        return intent;
    }

    private void createMediaService() {
        if (media == null) {
            media = Robolectric.buildService(MediaService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), media.get().onBind(null));
        }
    }

    /** A car's media browser connects to AndroidAutoService. */
    void connectCar() {
        createMediaService();
        auto = Robolectric.buildService(AndroidAutoService.class).create();
        ComponentName component = new ComponentName(app, AndroidAutoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, auto.get().onBind(new Intent(AndroidAutoService.SERVICE_INTERFACE)));
        browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idle();
    }
}
