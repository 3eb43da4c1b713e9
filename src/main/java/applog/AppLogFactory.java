/*
 * Obtains an AppLogApi from InstanceRegistry for a given app id, returning null instead whenever
 * Utils.isEmpty reports the id as empty.
 */
package applog;

import androidx.annotation.Nullable;

import core.InstanceRegistry;
import core.Utils;

public final class AppLogFactory {

  @Nullable
  public static AppLogApi createInstance(String appId) {
    return Utils.isEmpty(appId) ? null : InstanceRegistry.getInstance(appId);
  }
}
