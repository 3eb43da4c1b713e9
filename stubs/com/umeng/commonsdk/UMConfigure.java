// Stand-in for the Umeng SDK, which cannot be had here: keeps what preInit was given and answers
// getOaid with the OAID this stand-in device holds (none unless a test sets one).
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static String appKey;
    public static String channel;
    public static String oaid;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    /** Answers later, on the main thread. */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        String deviceOaid = oaid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetOaid(deviceOaid));
    }
}
