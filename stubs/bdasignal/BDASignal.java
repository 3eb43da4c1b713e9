// Stand-in for the ad-signal SDK, which cannot be had here: its one instance keeps the context and
// the AppLog instance it is handed.
package bdasignal;

import android.content.Context;

import applog.AppLogApi;

public final class BDASignal {
  private static final BDASignal INSTANCE = new BDASignal();
  public Context context;
  public AppLogApi appLog;

  public static BDASignal getInstance() {
    return INSTANCE;
  }

  public void init(Context context, AppLogApi appLog) {
    this.context = context;
    this.appLog = appLog;
  }
}
