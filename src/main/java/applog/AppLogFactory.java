package applog;

import core.InstanceRegistry;
import core.Utils;

import k.q0_2;

public final class AppLogFactory {

  @q0_2
  public static AppLogApi createInstance(String appId) {
    // When Utils.isEmpty(appId) holds, returns null without asking the registry. Otherwise the
    // registry decides which instance comes back.
    return Utils.isEmpty(appId) ? null : InstanceRegistry.getInstance(appId);
  }
}
