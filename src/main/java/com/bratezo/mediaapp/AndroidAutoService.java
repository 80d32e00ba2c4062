/*
 * A media browser service that offers a single playable item, "MAIN", under the root "ROOT". On
 * creation it binds to MediaService to borrow its session token. It also starts a headless Flutter
 * engine on the Dart entrypoint "service" and asks it over a method channel for the media data
 * map. Browse requests that arrive before the map are detached and queued, and the channel result
 * answers them. The success path then starts MediaService, passing the data only if MediaService
 * has no info yet.
 */
package com.bratezo.mediaapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AndroidAutoService extends MediaBrowserServiceCompat {
    /**
     * Kept so that onDestroy unbinds the same connection that onCreate bound.
     */
    public ServiceConnection serviceConnection;
    /**
     * Null until the Flutter reply arrives; buildMainItem reads "name" from it, so it must not run
     * before this is set.
     */
    public HashMap<String, Object> mediaData;
    /**
     * These lists hold requests that arrived before mediaData was set. The success callback in
     * onCreate answers every queued entry once the map arrives, and the error callback with null.
     */
    public final List<Result<MediaBrowserCompat.MediaItem>> itemCallbacks = new ArrayList<>();
    public final List<Result<List<MediaBrowserCompat.MediaItem>>> childrenCallbacks = new ArrayList<>();

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Log.d("androidauto", "building root");
        // "ROOT" is the id onLoadChildren checks for; any other parent id gets a null result.
        return new BrowserRoot("ROOT", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d("androidauto", "loading children");
        List<MediaBrowserCompat.MediaItem> resList = null;
        if (parentId.equals("ROOT")) {
            if (mediaData == null) {
                // answered once the Flutter side has delivered the media data
                childrenCallbacks.add(result);
                // MediaBrowserServiceCompat throws if the method returns without calling
                // sendResult or detach, so detach is needed before queuing.
                result.detach();
                return;
            } else {
                // A fixed-size one-element list that holds just the MAIN item.
                resList = Arrays.asList(buildMainItem());
            }
        }
        result.sendResult(resList);
    }

    @Override
    public void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
        Log.d("androidauto", "loading item");
        MediaBrowserCompat.MediaItem item = null;
        // Any id other than "MAIN" falls through and is answered with null.
        if (itemId.equals("MAIN")) {
            if (mediaData == null) {
                // answered once the Flutter side has delivered the media data
                itemCallbacks.add(result);
                result.detach();
                return;
            } else {
                item = buildMainItem();
            }
        }
        result.sendResult(item);
    }

    @Override
    public void onSearch(String query, Bundle extras, Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d("androidauto", "searching");
        // Search is not supported, so every query is answered with null at once.
        result.sendResult(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Links this service to MediaService, whose session goes to attachSession. If that
        // connection is lost, this service stops as well.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("androidauto", "startin service");
                // The cast works only because the binding targets MediaService, whose binder is a
                // LocalBinder in the same process.
                MediaService.LocalBinder binder = (MediaService.LocalBinder) service;
                AndroidAutoService.this.attachSession(binder.getService().sessionHolder.getSession());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("androidauto", "disconnecting service");
                stopSelf();
            }
        };
        // BIND_AUTO_CREATE starts MediaService if it is not already running, and
        // onServiceConnected follows asynchronously.
        bindService(new Intent(this, MediaService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("androidauto", "initializing flutter");
        FlutterLoader loader = new FlutterLoader();
        loader.startInitialization(this);
        // Blocks until Flutter's native code and assets are ready, which findAppBundlePath and the
        // new engine both rely on.
        loader.ensureInitializationComplete(this, null);
        final FlutterEngine engine = new FlutterEngine(getApplicationContext());
        // Runs the Dart function named "service" instead of main, in a separate engine with no UI.
        final DartExecutor.DartEntrypoint enter = new DartExecutor.DartEntrypoint(loader.findAppBundlePath(), "service");
        final DartExecutor executor = engine.getDartExecutor();
        executor.executeDartEntrypoint(enter);
        MethodChannel channel = new MethodChannel(executor.getBinaryMessenger(), "com.bratezo.mediaplayer/main");
        // One call with no arguments; the map comes back through this Result.
        channel.invokeMethod("method", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                Log.d("androidauto", "result");
                // The engine exists only for this one call, so it is destroyed as soon as a reply
                // arrives.
                engine.destroy();
                // Unchecked cast: the Dart side must reply with a string-keyed map, and
                // buildMainItem expects a "name" entry.
                mediaData = (HashMap<String, Object>) result;
                for (Result<MediaBrowserCompat.MediaItem> res : itemCallbacks) {
                    res.sendResult(AndroidAutoService.this.buildMainItem());
                }
                for (Result<List<MediaBrowserCompat.MediaItem>> res : childrenCallbacks) {
                    res.sendResult(Arrays.asList(AndroidAutoService.this.buildMainItem()));
                }
                Intent mediaIntent = new Intent(AndroidAutoService.this, MediaService.class);
                mediaIntent.putExtra("ACTION", "");
                // The data extra is added only when MediaService.mediaState has no info yet.
                if (MediaService.mediaState.getInfo() == null) {
                    mediaIntent.putExtra("data", AndroidAutoService.this.mediaData);
                }
                AndroidAutoService.this.startService(mediaIntent);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Log.d("androidauto", "flutter error");
                Log.d("androidauto", String.valueOf(errorMessage));
                engine.destroy();
                // Without media data the queued browse requests are answered with null, and the
                // service stops.
                for (Result<MediaBrowserCompat.MediaItem> res : itemCallbacks) {
                    res.sendResult(null);
                }
                for (Result<List<MediaBrowserCompat.MediaItem>> res : childrenCallbacks) {
                    res.sendResult(null);
                }
                stopSelf();
            }

            @Override
            public void notImplemented() {
                Log.d("androidauto", "not implemented error");
                engine.destroy();
                stopSelf();
                throw new Error("Not implemented");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("androidauto", "destroying android auto service");
        // Releases the MediaService binding made in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Returning true asks the system to call onRebind, not onBind, when clients bind again.
        return true;
    }

    /** Hands the browser the token of MediaService's session; clients are answered from then on. */
    public final void attachSession(MediaSessionCompat session) {
        // Only the first session's token is kept, since MediaBrowserServiceCompat does not accept
        // a second token once one is set.
        if (getSessionToken() == null) {
            setSessionToken(session.getSessionToken());
        }
    }

    /**
     * Builds the single playable item whose title comes from mediaData's "name"; it throws if
     * mediaData is still null.
     */
    public final MediaBrowserCompat.MediaItem buildMainItem() {
        Log.d("androidauto", "building item");
        MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder()
                .setMediaId("MAIN")
                .setTitle((String) mediaData.get("name"))
                .build();
        // FLAG_PLAYABLE marks the item as something clients play, not a folder to browse.
        return new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }
}
