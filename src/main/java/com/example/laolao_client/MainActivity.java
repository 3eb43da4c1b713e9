/*
 * Hosts the Flutter UI and answers native requests arriving on the "yuni/channel" MethodChannel.
 * configureFlutterEngine registers the "MHView" view factory and the channel, and onMethodCall
 * routes each call by name to an instance method. Some methods reply at once; getOaid and
 * startFaceVerify hand the Result to an SDK callback that replies later. The channel lookups read
 * manifest meta-data through getMetaDataString, which picks the PackageManager overload for the
 * running API level. initFaceVerify sets the face SDK's app id and VerifyConfig, and
 * startFaceVerify runs the check and replies with a result map.
 */
package com.example.laolao_client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.chuanglan.sdk.face.api.FaceVerification;
import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import applog.AppLog;
import applog.InitOptions;

import bdasignal.BDASignal;

public final class MainActivity extends FlutterActivity {
    /**
     * Must match, character for character, the channel name used on the Dart side, or calls from
     * Dart never reach onMethodCall.
     */
    @NotNull
    public final String channelName = "yuni/channel";
    /**
     * hasFace reports true only when this holds exactly "true"; the initial empty string reads as
     * false.
     */
    @NotNull
    public String faceCheckResult = "";

    /**
     * Each recognised branch answers the Result exactly once, either directly or by passing it to
     * a method that answers it from a callback. A null method name or an unknown one falls through
     * to notImplemented.
     */
    public static final void onMethodCall(final MainActivity activity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "getMapValue":
                    result.success(activity.getMapValue());
                    return;
                case "startFaceVerify":
                    // The reply comes later from onFaceVerifyResult, so nothing may be sent on
                    // result here.
                    activity.startFaceVerify(activity, result);
                    return;
                case "getUmengChannel": {
                    String umengChannel = activity.getUmengChannel(activity);
                    // A null covers a missing key, an empty value or a failed lookup; it becomes
                    // "none" so Dart always gets a non-null string.
                    if (umengChannel == null) {
                        result.success("none");
                        return;
                    }

                    result.success(umengChannel);
                    return;
                }
                case "getYuniChannel": {
                    String yuniChannel = activity.getYuniChannel(activity);
                    if (yuniChannel == null) {
                        result.success("none");
                        return;
                    }

                    result.success(yuniChannel);
                    return;
                }
                case "getOaid":
                    // OaidCallback sends the reply once UMConfigure delivers the OAID.
                    activity.getOaid(activity, result);
                    return;
                case "initFURender":
                    result.success(activity.initFURender());
                    return;
                case "checkHasFace":
                    result.success(activity.hasFace());
                    return;
                case "startCustomVideoProcess":
                    result.success(activity.startCustomVideoProcess());
                    return;
                case "getAndroidId":
                    result.success(activity.getAndroidId(activity));
                    return;
                case "stopCustomVideoProcess":
                    result.success(activity.stopCustomVideoProcess());
                    return;
                case "initFaceVerify":
                    result.success(activity.initFaceVerify(result));
                    return;
                case "startBDASignalUpload": {
                    String channel = call.argument("channel");
                    // The "channel" argument is required; requireNonNull throws when it is absent.
                    Objects.requireNonNull(channel);
                    result.success(activity.startBdaSignalUpload(channel));
                    return;
                }
                default:
                    break;
            }
        }

        // Reached for a null method name or for any name no case matched.
        result.notImplemented();
    }

    /**
     * The ApplicationInfoFlags overload exists only from API 33, where the int-flags overload is
     * deprecated. Both paths return null instead of throwing.
     */
    public final ApplicationInfo getAppInfo(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? this.getAppInfoApi33(context) : this.getAppInfoLegacy(context);
    }

    @RequiresApi(
            api = Build.VERSION_CODES.TIRAMISU
    )
    public final ApplicationInfo getAppInfoApi33(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // GET_META_DATA is what fills info.metaData; without it the bundle is null and every
            // meta-data lookup returns null.
            return packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final ApplicationInfo getAppInfoLegacy(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the app info, the bundle or the key is missing, or when the value is
     * empty. A numeric manifest value is stored as a number, so getString yields null for it too.
     */
    public final String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = this.getAppInfo(context);
            BaseBundle metaData;
            String value;
            if (info != null) {
                metaData = info.metaData;
            } else {
                metaData = null;
            }

            if (metaData != null) {
                value = metaData.getString(key);
            } else {
                value = null;
            }

            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The handler lambda captures this activity. Flutter invokes it on the platform main thread.
     */
    public final void registerChannel(@NonNull FlutterEngine engine) {
        (new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), this.channelName))
                .setMethodCallHandler((call, result) -> MainActivity.onMethodCall(this, call, result));
    }

    /**
     * Configures portrait orientation, bitmap capture without video, multi-action mode, a timeout
     * of 6, a message box and the privacy protocol. It returns true whatever the SDK does, so Dart
     * learns only that the call finished.
     */
    public final boolean initFaceVerify(MethodChannel.Result result) {
        FaceVerification.setPrintConsoleEnable(false);
        FaceVerification.initWithAppId(this, "YOUR_FACE_VERIFY_APP_ID");
        VerifyConfig config
                = (new VerifyConfig.Builder()).setScreenOrientation("ext_params_val_screen_port").setUseVideo(false).setUseBitmap(true).setFaceProgressColor("#FF0000").setActionModel("MULTI_ACTION").setVerifyTimeout(6).setUseMsgBox(true).setUsePrivacyProtocol(true).build();
        FaceVerification.setVerifyConfig(config);
        return true;
    }

    @Override
    public void configureFlutterEngine(@NonNull @NotNull FlutterEngine flutterEngine) {
        // super runs first so that the generated plugin registration happens before the view
        // factory and channel are added.
        super.configureFlutterEngine(flutterEngine);
        this.registerPlugins(flutterEngine);
        this.registerChannel(flutterEngine);
    }

    public final void registerPlugins(@NonNull FlutterEngine engine) {
        // A Dart platform view must use exactly the viewType "MHView" to be built by this factory.
        engine.getPlatformViewsController().getRegistry().registerViewFactory("MHView", new MHViewFactory());
    }

    // Configures the tracking SDK for the given channel and starts it
    public final boolean startBdaSignalUpload(String channel) {
        InitOptions initConfig = new InitOptions("YOUR_APPLOG_APP_ID", channel);
        initConfig.setLogLevel(0);
        initConfig.setAutoTrackEnabled(false);
        initConfig.setLoggingEnabled(false);
        initConfig.setDebug(false);
        initConfig.setEncryptionEnabled(true);
        // Tracking is switched on, and BDASignal is bound to the AppLog instance before
        // AppLog.initialize receives the options. The result is always true.
        AppLog.setTrackEnabled(true);
        BDASignal.getInstance().init(this, AppLog.getInstance());
        AppLog.initialize(this, initConfig);
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public final boolean startCustomVideoProcess() {
        return true;
    }

    public final boolean stopCustomVideoProcess() {
        return true;
    }

    public final boolean hasFace() {
        return "true".equals(this.faceCheckResult);
    }

    public final String getAndroidId(Context context) {
        // From API 26 this value is scoped to the app's signing key and the device user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final HashMap<String, Integer> getMapValue() {
        // A new empty map is built on each call, so Dart always receives an empty map.
        return new HashMap<>();
    }

    public final void getOaid(Context context, MethodChannel.Result result) {
        UMConfigure.getOaid(this, new OaidCallback(result));
    }

    public final String getUmengChannel(Context context) {
        return this.getMetaDataString(context, "UMENG_CHANNEL");
    }

    public final String getYuniChannel(Context context) {
        return this.getMetaDataString(context, "YUNI_CHANNEL");
    }

    public final boolean initFURender() {
        return true;
    }

    public final void startFaceVerify(Context context, MethodChannel.Result result) {
        // The SDK callback forwards the response to onFaceVerifyResult, which answers the Dart
        // call.
        FaceVerification.faceVerify(response -> onFaceVerifyResult(result, response));
    }

    /**
     * Only a code of 10000 counts as success here. For example, code 10000 gives state true plus
     * certifyId and img; any other code gives state false without them. code, innerCode, msg and
     * innerMsg are added in both cases.
     */
    public static final void onFaceVerifyResult(final MethodChannel.Result result, VerifyResponse rsp) {
        Map<String, Object> retMap = new HashMap<>();
        if (rsp.code == 10000) {
            retMap.put("state", Boolean.TRUE);
            retMap.put("certifyId", rsp.certifyId);
            retMap.put("img", rsp.bitmap);
        } else {
            retMap.put("state", Boolean.FALSE);
        }

        retMap.put("code", rsp.code);
        retMap.put("innerCode", rsp.innerCode);
        retMap.put("msg", rsp.msg);
        retMap.put("innerMsg", rsp.innerMsg);
        result.success(retMap);
    }
}
