// Stand-in for the Flutter engine, which cannot run here: keeps each channel's handler by name and lets the Dart side send a call to a channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** The Dart side's call: the channel's handler answers through result; no handler, notImplemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // The handler gets the MethodCall object itself, whereas Flutter's messenger carries
            // encoded bytes.
            handler.onMethodCall(call, result);
        }
    }
}
