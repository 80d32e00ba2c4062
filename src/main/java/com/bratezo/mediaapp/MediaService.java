/*
 * Plays a station's stream URL with MediaPlayer and publishes it through a MediaSessionCompat kept
 * in the static mediaState, so other components can read the session and the current station map.
 * Intents through onStartCommand and the session's callbacks both end in play() or stop(). play()
 * builds a new player, goes foreground with a media notification and schedules the sleep stop;
 * stop() releases everything and ends the service. The session exists only between onCreate and
 * onDestroy, and play() needs a station set first by setInfo.
 */
package com.bratezo.mediaapp;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import ar.com.fmlike.app.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays the station's stream through a media session, driven by intents whose "ACTION" extra is
 * PLAY, STOP, SLEEP or "" and whose "data" extra is a map (name, url, color, banner, sleep).
 */
public class MediaService extends Service {
    /**
     * Static, so it outlives any one service instance: info survives onDestroy, while session is
     * null before onCreate and after onDestroy.
     */
    public static final MediaState mediaState = new MediaState();
    /** For the car's media browser: the shared state, whose session MediaService plays through. */
    public final MediaState sessionHolder = mediaState;
    /**
     * Main-looper handler that only ever holds sleepTask; releasePlayer and scheduleSleep remove
     * it before anything is posted, so at most one sleep stop is pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // At the sleep time playback stops as with STOP.
    private final Runnable sleepTask = this::stop;
    /**
     * Null while nothing plays; each play() replaces it with a fresh player.
     */
    MediaPlayer player;

    public static final class MediaState {
        /**
         * The station map exactly as the last PLAY or "" intent sent it; SLEEP overwrites only its
         * "sleep" entry.
         */
        HashMap<String, Object> info;
        MediaSessionCompat session;

        public HashMap<String, Object> getInfo() {
            return info;
        }

        /** The session while MediaService lives, else null. */
        public MediaSessionCompat getSession() {
            return session;
        }
    }

    /**
     * onBind hands out one of these, giving a bound client this service instance.
     */
    public final class LocalBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The "media" channel must exist before play() posts its notification on it; low
        // importance keeps it silent.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                "media", NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.app_name)).build());
        mediaState.session = new MediaSessionCompat(this, "MediaService");
        // Pause is handled like stop, which also ends the service; play-from-id acts only for
        // "MAIN", and any other id is ignored.
        mediaState.session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                if ("MAIN".equals(mediaId)) {
                    play();
                }
            }

            @Override
            public void onPause() {
                stop();
            }

            @Override
            public void onStop() {
                stop();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null when the intent carries no "data", as for STOP.
        HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("data");
        // An action matching no case does nothing and still returns START_NOT_STICKY.
        switch (intent.getStringExtra("ACTION")) {
            case "PLAY":
                setInfo(data);
                play();
                break;
            case "STOP":
                stop();
                break;
            case "SLEEP":
                // Needs a station already set, since it writes into the existing info; a null
                // "sleep" is stored and only cancels the pending stop.
                mediaState.info.put("sleep", data.get("sleep"));
                scheduleSleep();
                break;
            case "":
                // From AndroidAutoService: the station is set, and not played.
                if (data != null) {
                    setInfo(data);
                }
                break;
        }
        // The system does not restart this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // The session is released and then nulled so getSession() reports that no service is
        // alive.
        mediaState.session.release();
        mediaState.session = null;
        super.onDestroy();
    }

    private void setInfo(HashMap<String, Object> data) {
        // Replaces the whole map, extra keys included; a missing "name" or "banner" leaves that
        // metadata field null.
        mediaState.info = data;
        mediaState.session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, (String) data.get("name"))
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, (String) data.get("banner"))
                .build());
    }

    private void play() {
        HashMap<String, Object> info = mediaState.info;
        // Releasing first keeps a replay from leaving two players running; it also cancels the
        // sleep stop, which scheduleSleep re-posts at the end.
        releasePlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource((String) info.get("url"));
        } catch (IOException e) {
            Log.d("MediaService", "cannot play " + info.get("url"), e);
            // A URL the player rejects ends the service just as STOP does.
            stop();
            return;
        }
        // prepareAsync returns at once, and playback starts only when preparation completes.
        player.setOnPreparedListener(MediaPlayer::start);
        player.prepareAsync();
        mediaState.session.setActive(true);
        // The session reports playing as soon as preparation begins, before the player has
        // actually started.
        setState(PlaybackStateCompat.STATE_PLAYING);
        // "color" is an ARGB number, which Dart sends as Integer or Long.
        Number color = (Number) info.get("color");
        // A fixed id of 1, so a repeated play() updates the same notification instead of adding
        // another one; for example, 0xff0000ffL sent as a Long becomes the int 0xff0000ff through
        // intValue().
        startForeground(1, new NotificationCompat.Builder(this, "media")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle((String) info.get("name"))
                .setColor(color == null ? NotificationCompat.COLOR_DEFAULT : color.intValue())
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaState.session.getSessionToken()))
                .build());
        scheduleSleep();
    }

    private void stop() {
        // Releasing also cancels any pending sleepTask, so a stop from any source clears the
        // timer.
        releasePlayer();
        setState(PlaybackStateCompat.STATE_STOPPED);
        mediaState.session.setActive(false);
        // Leaves the foreground and removes the notification, and only then does stopSelf end the
        // service.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    private void releasePlayer() {
        handler.removeCallbacks(sleepTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(int state) {
        // The same four actions are advertised in every state; the position is unknown and the
        // speed is 1.
        mediaState.session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }

    /** The info's "sleep", milliseconds since the epoch, is when playback stops; null clears it. */
    private void scheduleSleep() {
        handler.removeCallbacks(sleepTask);
        // Reads from info, so a station must already be set.
        Number sleep = (Number) mediaState.info.get("sleep");
        if (sleep != null) {
            // The delay is the target minus the current time: a "sleep" of now + 60000 gives 60000
            // ms, and a time already past gives a negative delay.
            handler.postDelayed(sleepTask, sleep.longValue() - System.currentTimeMillis());
        }
    }
}
