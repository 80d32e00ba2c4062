/*
 * Runs the app's whole flow once under Robolectric and prints what happens instead of asserting
 * it. The flow plays a station, leaves the app into picture-in-picture, connects a car while Dart
 * answers with the station, browses the root, and stops. station.name and station.url override the
 * defaults. Each call() acts as Dart on a channel, and deliver() hands the intent that the call
 * started to MediaService.
 */
package com.bratezo.mediaapp;

import android.support.v4.media.MediaBrowserCompat;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * The start command, no test: the app run as Android runs it, Host playing the host and Dart.
 * mvn test -Dtest=AppStart [-Dstation.name=NAME] [-Dstation.url=URL]
 */
public class AppStart extends Host {
    @Test
    public void start() {
        HashMap<String, Object> station = new HashMap<>();
        station.put("name", System.getProperty("station.name", "Radio"));
        station.put("url", System.getProperty("station.url", URL));
        // The shadow player can play only URLs registered this way, so an overridden URL must be
        // added too.
        addStream((String) station.get("url"));
        System.out.println("started " + app.getClass().getSimpleName() + ", MainActivity open");

        call("audio", "play", station);
        deliver("PLAY");
        System.out.println("play: playing " + media.get().player.isPlaying() + "; get-info: " + call("audio", "get-info", null));
        call("screen", "should-pip", true);
        activity.userLeaving();
        System.out.println("left the app: picture-in-picture " + activity.get().isInPictureInPictureMode() + "; Dart got " + fromJava);

        connectCar();
        dartAnswer.success(station);
        // The "" intent sets the car's station in MediaService without starting playback.
        deliver("");
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                System.out.println("car: root " + parentId + ", children " + children);
            }
        });
        idle();

        call("audio", "stop", null);
        deliver("STOP");
        // After STOP the player field is null, so this prints false.
        System.out.println("stop: playing " + (media.get().player != null) + "; get-info: " + call("audio", "get-info", null));
    }
}
