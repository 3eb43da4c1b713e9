/*
 * Caches one AppLogApi per app id in a static map. getInstance creates an instance and sets its
 * app id on the first lookup, then returns that same object on later lookups.
 */
package core;

import applog.AppLog;
import applog.AppLogApi;

import java.util.HashMap;
import java.util.Map;

/** One instance per app id, made on first request. */
public final class InstanceRegistry {
  private static final Map<String, AppLogApi> instances = new HashMap<>();

  /**
   * Synchronized on the class, so two threads asking for the same new id get one shared instance.
   */
  public static synchronized AppLogApi getInstance(String appId) {
    AppLogApi instance = instances.get(appId);
    if (instance == null) {
      instance = AppLog.createInstance();
      instance.setAppId(appId);
      instances.put(appId, instance);
    }
    return instance;
  }
}
