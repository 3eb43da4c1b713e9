/*
 * Supplies a platform view that is a bare View filled with one fixed colour. The view id and
 * arguments are ignored. The returned lambda acts as the PlatformView's getView, always handing
 * back the same View.
 */
package com.example.laolao_client;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Creates the "MHView" platform view: a plain placeholder of one solid colour.
 */
public final class MHViewFactory extends PlatformViewFactory {
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        View view = new View(context);
        view.setBackgroundColor(0xFF4CAF50);
        return () -> view;
    }
}
