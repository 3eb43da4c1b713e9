/*
 * Runs at process start, before any activity. It reads the UMENG_CHANNEL manifest meta-data and
 * pre-initialises UMConfigure with that channel. initFaceVerifySdk sets the face SDK app id at
 * once and applies its VerifyConfig 3000 ms later from a Timer thread. getAppInfo leaves
 * NameNotFoundException to its caller.
 */
package com.example.laolao_client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.chuanglan.sdk.face.api.FaceVerification;
import com.chuanglan.sdk.face.api.VerifyConfig;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.app.FlutterApplication;

import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends FlutterApplication   {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every process start, so the channel is read and passed to UMConfigure.preInit
        // each launch.
        initUmengChannel();
    }

    // 读取清单中的渠道并预初始化友盟sdk，读取失败时使用"官方"
    public final void initUmengChannel() {
        ApplicationInfo info = null;
        try {
            info = getAppInfo(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String umengChannel = null;
        if (info != null) {
            // The value is read through GET_META_DATA, so a key missing from the manifest yields a
            // null channel here, not "官方".
            umengChannel = info.metaData.getString("UMENG_CHANNEL");
        }else{
            umengChannel = "官方";
        }
        preInitUmengSdk(umengChannel);
    }

    public final void initFaceVerifySdk() {
        FaceVerification.setPrintConsoleEnable(false);
        FaceVerification.initWithAppId(this,"YOUR_FACE_VERIFY_APP_ID");

        // new Timer() starts a non-daemon background thread. The task runs once on that thread,
        // not on the main thread, after the 3000 ms delay.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                VerifyConfig config = new VerifyConfig.Builder()
                        .setScreenOrientation("ext_params_val_screen_port")
                        .setUseVideo(false)
                        .setUseBitmap(true)
                        .setFaceProgressColor("#FF0000")
                        .setActionModel("MULTI_ACTION")
                        .setVerifyTimeout(6)
                        .setUseMsgBox(true)
                        .setUsePrivacyProtocol(true)
                        .build();

                FaceVerification.setVerifyConfig(config);
            }
        };

        timer.schedule(timerTask, 3000l);
    }


    /**
     * Requests the meta-data bundle; NameNotFoundException is left for the caller to handle.
     */
    public final ApplicationInfo getAppInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    public final void preInitUmengSdk(String umengChannel) {
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", umengChannel);
        // A null channel is logged as the text "null".
        Log.i("UM_YUNI", "预初始化友盟sdk,当前渠道:" + umengChannel);
    }

    public void onAppReady() {
    }

    public void releaseResources() {
    }

}
