// Stand-in for the Umeng SDK, which cannot be had here: told the device's OAID.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
