package io.flutter.app;

import android.app.Application;

/** Stand-in for Flutter's FlutterApplication (Flutter is not served here): the app's base class. */
public class FlutterApplication extends Application {
}
