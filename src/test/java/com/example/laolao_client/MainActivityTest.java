/*
 * Checks, under Robolectric, how MainActivity answers calls on its method channel. Each test gets
 * a freshly launched activity, and the call helper drains the main looper before it reads the
 * reply. Tests set and clear public static fields of the SDK classes directly. Those fields
 * outlive a test, so each test first sets whatever it relies on.
 */
package com.example.laolao_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;

import applog.AppLog;

import bdasignal.BDASignal;

import com.chuanglan.sdk.face.api.FaceVerification;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends the call on "yuni/channel" as the Dart side does and returns the reply. */
    private Object call(String method, Map<String, Object> arguments) {
        // A one-element array lets the anonymous Result write back. It starts as "no reply", so a
        // call that never answers can be told apart from one that answers null.
        Object[] reply = {"no reply"};
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("yuni/channel",
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
        // Robolectric's paused main looper holds posted work until it is idled, so replies that
        // SDK callbacks post there, such as the OAID's, arrive only now. Work on other threads is
        // not waited for.
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    @Test
    public void appStartPreInitialisesUmengAndRegistersChannel() {
        assertEquals("umeng_official", UMConfigure.channel);
        assertEquals(0, activity.getWindow().getStatusBarColor());
        // Any answer at all proves the handler is registered, because a channel without one
        // answers "notImplemented".
        assertEquals(true, call("initFURender", null));
    }

    @Test
    public void channelsComeFromManifestOrNone() throws Exception {
        assertEquals("umeng_official", call("getUmengChannel", null));
        assertEquals("yuni_official", call("getYuniChannel", null));
        // Drops YUNI_CHANNEL from the installed package's meta-data, so the next lookup finds no
        // key and the reply falls back to "none".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("YUNI_CHANNEL");
        assertEquals("none", call("getYuniChannel", null));
    }

    @Test
    public void androidIdIsTheDevicesSetting() {
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "9774d56d682e549c");
        assertEquals("9774d56d682e549c", call("getAndroidId", null));
    }

    @Test
    public void oaidReachesTheReply() {
        // The field must be set before the call, because UMConfigure.getOaid reads it when called,
        // not when its reply runs. It is cleared afterwards for the other tests.
        UMConfigure.oaid = "oaid-42";
        assertEquals("oaid-42", call("getOaid", null));
        UMConfigure.oaid = null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void faceVerifyFailsUntilInitialisedThenSucceeds() throws Exception {
        // With appId null, faceVerify fails with code 1001, so the reply has state false and a msg
        // but no certifyId.
        FaceVerification.appId = null;
        FaceVerification.config = null;
        Map<String, Object> failure = (Map<String, Object>) call("startFaceVerify", null);
        assertEquals(false, failure.get("state"));
        assertNotNull(failure.get("msg"));
        assertFalse(failure.containsKey("certifyId"));

        // initFaceVerify must set appId and also a config with useBitmap on, since only then does
        // the reply carry non-empty img bytes.
        assertEquals(true, call("initFaceVerify", null));
        Map<String, Object> success = (Map<String, Object>) call("startFaceVerify", null);
        assertEquals(true, success.get("state"));
        assertEquals(10000, success.get("code"));
        assertNotNull(success.get("certifyId"));
        assertTrue(((byte[]) success.get("img")).length > 0);

        // The config is cleared again: initFaceVerifySdk leaves it null when it returns and sets
        // it later.
        FaceVerification.config = null;
        ((MyApplication) activity.getApplication()).initFaceVerifySdk();
        assertNull(FaceVerification.config);
        // Sleeping advances no Robolectric looper, so this passes only if another thread sets the
        // config within 3.5 s.
        Thread.sleep(3500);
        assertTrue(FaceVerification.config.useBitmap);
    }

    @Test
    public void bdaSignalUploadInitialisesAppLogWithTheChannel() {
        // Reset so that the upload call itself must initialise AppLog and switch tracking back on.
        AppLog.initialized = false;
        AppLog.setTrackEnabled(false);
        assertEquals(true, call("startBDASignalUpload", Collections.singletonMap("channel", "huawei")));
        assertEquals("YOUR_APPLOG_APP_ID", AppLog.getAppIdentity());
        assertEquals("huawei", AppLog.getInstance().getAppChannelName());
        assertTrue(AppLog.isEnabled());
        assertTrue(AppLog.isEncryptionEnabled());
        assertFalse(AppLog.isAutoTrackEnabled());
        assertSame(AppLog.getInstance(), BDASignal.getInstance().appLog);
        // A missing channel argument comes out of send as a NullPointerException, since the
        // messenger calls the handler directly and nothing catches it.
        assertThrows(NullPointerException.class, () -> call("startBDASignalUpload", new HashMap<>()));
    }

    @Test
    public void plainMethodsAnswerAsWritten() {
        assertEquals(new HashMap<>(), call("getMapValue", null));
        assertEquals(false, call("checkHasFace", null));
        // checkHasFace answers from this String field on the activity, giving true once it reads
        // "true".
        activity.faceCheckResult = "true";
        assertEquals(true, call("checkHasFace", null));
        assertEquals(true, call("startCustomVideoProcess", null));
        assertEquals(true, call("stopCustomVideoProcess", null));
        // Unknown names reach notImplemented, which the helper turns into this string.
        assertEquals("notImplemented", call("noSuchMethod", null));
    }

    @Test
    public void mhViewFactoryCreatesAView() {
        // Creates view 1 with no args from the factory registered as "MHView", then reads that
        // view's background drawable.
        ColorDrawable background = (ColorDrawable) activity.getFlutterEngine().getPlatformViewsController()
                .getRegistry().getFactory("MHView").create(activity, 1, null).getView().getBackground();
        assertEquals(0xFF4CAF50, background.getColor());
    }
}
