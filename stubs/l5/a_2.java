// Stand-in for the ad-signal SDK, which cannot be had here: its one instance keeps the context and
// the AppLog instance it is handed.
package l5;

import android.content.Context;

import applog.AppLogApi;

public final class a_2 {
  private static final a_2 INSTANCE = new a_2();
  public Context context;
  public AppLogApi appLog;

  public static a_2 c() {
    return INSTANCE;
  }

  public void e(Context context, AppLogApi appLog) {
    this.context = context;
    this.appLog = appLog;
  }
}
