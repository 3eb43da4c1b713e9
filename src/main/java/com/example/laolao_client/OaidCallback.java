/*
 * Adapts UMConfigure's OAID listener to a Flutter Result, sending whatever OAID arrives, null
 * included, back as a success reply.
 */
package com.example.laolao_client;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.Nullable;

public final class OaidCallback implements OnGetOaidListener {
    public final MethodChannel.Result result;

    @Override
    public void onGetOaid(@Nullable String oaid) {
        // A Flutter Result may be answered only once.
        this.result.success(oaid);
    }

    public OaidCallback(MethodChannel.Result result) {
        this.result = result;
    }
}
