// Stand-in for the Flutter engine, which cannot run here: a plain Application.
package io.flutter.app;

import android.app.Application;

/**
 * Flutter's version starts the Flutter loader in onCreate; this one does nothing extra.
 */
public class FlutterApplication extends Application {
}
