/*
 * Manual harness that starts MainActivity under Robolectric and sends method calls over the
 * yuni/channel platform channel, as the Dart side would, printing each reply. The calls come from
 * the calls system property, or from ALL_CALLS when it is unset, split on whitespace. An item
 * written as name:value sends value as the channel argument. After each call the main looper is
 * idled, and at the end the harness creates and prints the view of the MHView platform view
 * factory.
 */
package com.example.laolao_client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and plays the Dart side:
 * mvn -q test -Dtest=Launch [-Dcalls="getAndroidId startBDASignalUpload:CHANNEL"].
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * startBDASignalUpload:launch_channel sends launch_channel as its channel argument.
     */
    private static final String ALL_CALLS = "getMapValue getUmengChannel getYuniChannel getAndroidId getOaid "
            + "initFURender checkHasFace startCustomVideoProcess stopCustomVideoProcess initFaceVerify "
            + "startFaceVerify startBDASignalUpload:launch_channel noSuchMethod";

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sets a fixed android_id so getAndroidId has a value to return.
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "5f3a9c2e7b1d4e60");
        for (String call : System.getProperty("calls", ALL_CALLS).trim().split("\\s+")) {
            // Splitting with a limit of 2 means only the first colon separates the name, so a
            // value may contain more colons.
            String[] parts = call.split(":", 2);
            Map<String, Object> arguments = new HashMap<>();
            if (parts.length > 1) {
                arguments.put("channel", parts[1]);
            }
            try {
                activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("yuni/channel",
                        new MethodCall(parts[0], arguments), new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {
                                System.out.println(parts[0] + " -> " + describe(result));
                            }

                            @Override
                            public void notImplemented() {
                                System.out.println(parts[0] + " -> notImplemented");
                            }
                        });
            } catch (RuntimeException e) {
                // A call that throws is printed as an error line, and the loop goes on to the next
                // call.
                System.out.println(parts[0] + " -> error: " + e);
            }
            // Runs the posted main-thread tasks, so replies delivered later are printed before the
            // next call is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("MHView -> " + activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .getFactory("MHView").create(activity, 0, null).getView());
    }

    /**
     * Byte-array values in a map result are shown as byte[length] instead of their contents. Any
     * other result prints through String.valueOf, so null prints as null.
     */
    private static String describe(Object result) {
        if (!(result instanceof Map)) {
            return String.valueOf(result);
        }
        // Copies the map so that replacing values leaves the handler's result unchanged.
        Map<Object, Object> shown = new HashMap<>((Map<?, ?>) result);
        shown.replaceAll((key, value) -> value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : value);
        return shown.toString();
    }
}
