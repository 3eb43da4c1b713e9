// Stand-in for the Flutter engine, which cannot run here: keeps the view factories by view type, so the Dart side can create a view.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** Returns false when the view type is already taken. */
    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    /**
     * Flutter's public registry interface offers only registerViewFactory.
     */
    public PlatformViewFactory getFactory(String viewType) {
        return factories.get(viewType);
    }
}
