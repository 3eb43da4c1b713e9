package applog;

import k.q0_2;

import org.json.JSONObject;

/**
 * Registered through setTrackingListener. A session start carries a timestamp.
 */
public interface SessionListener {
  void onSessionStart(long timestamp);

  void onSessionEnd();

  void onSessionData(@q0_2 JSONObject appData);
}
