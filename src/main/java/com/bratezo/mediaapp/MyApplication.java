/*
 * Starts comScore analytics when the app starts, but only if the publisher id string resource has
 * content.
 */
package com.bratezo.mediaapp;

import ar.com.fmlike.app.R;

import com.comscore.Analytics;
import com.comscore.Configuration;
import com.comscore.PublisherConfiguration;
import com.comscore.UsagePropertiesAutoUpdateMode;

import io.flutter.app.FlutterApplication;

public final class MyApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        String c2 = getString(R.string.comscore_c2);
        // If the resource is blank, analytics is never configured or started.
        if (c2.length() > 0) {
            PublisherConfiguration publisherConfig = new PublisherConfiguration.Builder()
                    .publisherId(c2)
                    .build();
            Configuration analyticsConfig = Analytics.getConfiguration();
            // Usage properties keep updating while the app is in the foreground and in the
            // background.
            analyticsConfig.setUsagePropertiesAutoUpdateMode(UsagePropertiesAutoUpdateMode.FOREGROUND_AND_BACKGROUND);
            analyticsConfig.addClient(publisherConfig);
            // Starts after the publisher client has been added, so the first session already
            // reports under that id.
            Analytics.start(this);
        }
    }
}
