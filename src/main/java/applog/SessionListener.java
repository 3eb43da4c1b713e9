/*
 * Session hooks with a long start timestamp, an end signal and nullable data, registered through
 * setTrackingListener.
 */
package applog;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface SessionListener {
  void onSessionStart(long timestamp);

  void onSessionEnd();

  void onSessionData(@Nullable JSONObject appData);
}
