/*
 * Robolectric tests of the app through Host, where every test starts with MainActivity launched
 * and the shared station info cleared. They act as Dart on the screen and audio channels and then
 * deliver the intents those calls start to MediaService. They check the player, session,
 * notification and sleep stop, picture-in-picture on leaving the app, and a car browsing and
 * driving the station through AndroidAutoService.
 */
package com.bratezo.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.session.ISessionCallback;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import ar.com.fmlike.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class AppTest extends Host {
    private final HashMap<String, Object> station = new HashMap<>(Map.of("name", "Radio", "url", URL));
    private final List<MediaBrowserCompat.MediaItem> answered = new ArrayList<>();

    /**
     * Sends a full station plus an "other" key; get-info must return it without "other", so only
     * the known keys reach MediaService.
     */
    private void play(Object sleep) {
        HashMap<String, Object> arguments = new HashMap<>(Map.of("name", "Radio", "url", URL, "color", 0xff0000ffL,
                "banner", "http://localhost/banner.png", "other", 1));
        arguments.put("sleep", sleep);
        call("audio", "play", arguments);
        deliver("PLAY");
        arguments.remove("other");
        // HashMap equality with a null "sleep" value also requires that key to be present, so the
        // stored info keeps "sleep" even when it is null.
        assertEquals(arguments, call("audio", "get-info", null));
        assertTrue(media.get().player.isPlaying());
    }

    private void sleep(Object sleep) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("sleep", sleep);
        call("audio", "sleep", data);
        // The SLEEP intent carries only the sleep entry; idling two minutes then passes any stop
        // set 60 s ahead.
        assertEquals(data, deliver("SLEEP").getSerializableExtra("data"));
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
    }

    @Test
    public void appStartsWithItsPublisherId() {
        assertEquals("1000000", ((MyApplication) app).getString(R.string.comscore_c2));
    }

    @Test
    public void screenOpensEdgeToEdgeWithBothChannels() {
        assertFalse(activity.get().getWindow().decorFitsSystemWindows());
        // The handler keys on Java's end show that exactly these two channels are registered.
        assertEquals(Set.of("com.bratezo.mediaplayer/screen", "com.bratezo.mediaplayer/audio"), dart.peer.handlers.keySet());
    }

    @Test
    public void shouldPipFollowsDart() {
        assertNull(call("screen", "should-pip", true));
        assertTrue(MainActivity.shouldPip);
        call("screen", "should-pip", false);
        assertFalse(MainActivity.shouldPip);
        call("screen", "should-pip", true);
        // A null argument turns picture-in-picture off, just as false does.
        call("screen", "should-pip", null);
        assertFalse(MainActivity.shouldPip);
        // call() returns null rather than "no answer", so an unknown method is answered with
        // success(null), not notImplemented.
        assertNull(call("screen", "unknown", null));
    }

    @Test
    public void leavingTheAppEntersPictureInPictureOnlyWhenDartAskedForIt() {
        call("screen", "should-pip", false);
        activity.userLeaving();
        assertFalse(activity.get().isInPictureInPictureMode());
        // Without should-pip, leaving the app sends nothing to Dart; with it, Dart gets "pipping".
        assertTrue(fromJava.isEmpty());

        call("screen", "should-pip", true);
        activity.userLeaving();
        assertTrue(activity.get().isInPictureInPictureMode());
        assertEquals(List.of("pipping"), fromJava);
    }

    @Test
    public void playShowsTheStationAndStopEndsIt() {
        play(null);
        Notification notification = shadowOf(media.get()).getLastForegroundNotification();
        assertEquals("Radio", notification.extras.getString(Notification.EXTRA_TITLE));
        // The color was sent as the Long 0xff0000ffL and arrives as the int 0xff0000ff.
        assertEquals(0xff0000ff, notification.color);

        call("audio", "stop", null);
        // STOP carries no station data.
        assertFalse(deliver("STOP").hasExtra("data"));
        assertNull(media.get().player);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, MediaService.mediaState.getSession().getController().getPlaybackState().getState());
        assertTrue(shadowOf(media.get()).isStoppedBySelf());
    }

    @Test
    public void sleepStopsPlaybackWhenItComesUnlessCleared() {
        play(System.currentTimeMillis() + 60_000);
        // Clearing the sleep time cancels the stop set 60 s ahead, so after two idle minutes the
        // stream still plays.
        sleep(null);
        assertTrue(media.get().player.isPlaying());
        // A fresh sleep time 60 s ahead is passed during the two idle minutes, so the service
        // stops itself.
        sleep(System.currentTimeMillis() + 60_000);
        assertNull(media.get().player);
        assertTrue(shadowOf(media.get()).isStoppedBySelf());
    }

    @Test
    public void getInfoWithoutASessionAndUnknownMethodsAnswerNull() {
        MediaService.mediaState.info = station;
        // Info is set, but with no MediaService created there is no session, and get-info answers
        // null.
        assertNull(call("audio", "get-info", null));
        assertNull(call("audio", "unknown", null));
    }

    @Test
    public void destroyingTheActivityDropsTheAudioChannel() {
        activity.destroy();
        assertNull(MainActivity.audioChannel);
    }

    @Test
    public void carBrowsesOneStationOnceDartAnswers() {
        connectCar();
        assertEquals("ROOT", browser.getRoot());
        MediaBrowserCompat.SubscriptionCallback children = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                answered.addAll(items);
            }

            @Override
            public void onError(String parentId) {
                answered.add(null);
            }
        };
        MediaBrowserCompat.ItemCallback item = new MediaBrowserCompat.ItemCallback() {
            @Override
            public void onItemLoaded(MediaBrowserCompat.MediaItem loaded) {
                answered.add(loaded);
            }

            @Override
            public void onError(String itemId) {
                answered.add(null);
            }
        };
        browser.subscribe("ROOT", children);
        browser.getItem("MAIN", item);
        idle();
        // Neither the subscription nor the item request is answered until Dart supplies the
        // station.
        assertTrue(answered.isEmpty());

        dartAnswer.success(station);
        idle();
        // One item comes from the ROOT subscription and one from getItem("MAIN"), both playable
        // and titled with the station name.
        assertEquals(2, answered.size());
        for (MediaBrowserCompat.MediaItem main : answered) {
            assertEquals("MAIN", main.getMediaId());
            assertEquals("Radio", main.getDescription().getTitle().toString());
            assertTrue(main.isPlayable());
        }
        answered.clear();
        browser.subscribe("OTHER", children);
        browser.getItem("OTHER", item);
        browser.search("Radio", null, new MediaBrowserCompat.SearchCallback() {
            @Override
            public void onError(String query, Bundle extras) {
                answered.add(null);
            }
        });
        idle();
        // The OTHER subscription, the OTHER item and the search each report an error, so three
        // nulls arrive.
        assertEquals(Arrays.asList(null, null, null), answered);
    }

    @Test
    public void dartsStationGoesToMediaServiceOnlyWhenItHasNone() {
        connectCar();
        dartAnswer.success(station);
        // The first answer sends the station to MediaService in a "" intent, and MediaService
        // stores it.
        assertEquals(station, deliver("").getSerializableExtra("data"));
        assertEquals(station, MediaService.mediaState.getInfo());
        // Dart answers again, as to a later AndroidAutoService.
        dartAnswer.success(station);
        // MediaService already holds a station, so the second answer sends a "" intent without
        // data.
        assertFalse(deliver("").hasExtra("data"));
    }

    @Test
    public void dartErrorStopsAndroidAutoService() {
        connectCar();
        dartAnswer.error("failed", "no station", null);
        assertTrue(shadowOf(auto.get()).isStoppedBySelf());
    }

    @Test
    public void carPlaysAndStopsTheStationThroughTheSession() throws Exception {
        connectCar();
        dartAnswer.success(station);
        deliver("");
        // The browser is handed MediaService's session, so the car drives playback through it.
        assertEquals(MediaService.mediaState.getSession().getSessionToken(), browser.getSessionToken());
        // The host's part: the system hands the car's commands to the session.
        ISessionCallback system = ReflectionHelpers.getField(MediaService.mediaState.getSession().getMediaSession(), "mCbStub");
        // Play-from-id with "MAIN" reaches the session callback's play(); onStop then releases the
        // player.
        system.onPlayFromMediaId("car", 0, 0, "MAIN", null);
        idle();
        assertTrue(media.get().player.isPlaying());
        system.onStop("car", 0, 0);
        idle();
        assertNull(media.get().player);
    }
}
