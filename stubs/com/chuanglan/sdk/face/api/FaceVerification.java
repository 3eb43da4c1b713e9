// Stand-in for the face-verification SDK, which cannot be had here: no camera or server is used;
// faceVerify answers from what it was given.
package com.chuanglan.sdk.face.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.sdk.face.entity.VerifyResponse;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class FaceVerification {
    public static boolean printConsole;
    public static String appId;
    public static VerifyConfig config;

    public static void setPrintConsoleEnable(boolean enable) {
        printConsole = enable;
    }

    public static void initWithAppId(Context context, String id) {
        appId = id;
    }

    public static void setVerifyConfig(VerifyConfig verifyConfig) {
        config = verifyConfig;
    }

    /** Answers later, on the main thread: a failure before init or config, else code 10000. */
    public static void faceVerify(Listener listener) {
        VerifyResponse response = new VerifyResponse();
        if (appId == null || config == null) {
            response.code = appId == null ? 1001 : 1002;
            response.msg = appId == null ? "not initialized" : "no verify config";
        } else {
            response.code = 10000;
            response.msg = "success";
            // The certifyId is a random UUID made locally, not an identifier issued by the
            // verification service.
            response.certifyId = UUID.randomUUID().toString();
            if (config.useBitmap) {
                // With useBitmap set, the image is a fixed 8×8 single-colour PNG rather than a
                // face captured during verification as the real SDK returns.
                Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF2196F3);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                response.bitmap = out.toByteArray();
            }
        }
        response.innerCode = response.code;
        response.innerMsg = response.msg;
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(response));
    }

    public interface Listener {
        void onResult(VerifyResponse response);
    }
}
