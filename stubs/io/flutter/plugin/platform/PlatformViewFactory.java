// Stand-in for the Flutter engine, which cannot run here: makes the platform views of one view type.
package io.flutter.plugin.platform;

import android.content.Context;

/**
 * Flutter's constructor also takes an args codec.
 */
public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
