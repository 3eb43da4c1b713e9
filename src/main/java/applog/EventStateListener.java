/*
 * Three hooks, each with a nullable JSON object, passed to AppLog together with an EventListener.
 */
package applog;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventStateListener {
  void onEventLogged(@Nullable JSONObject jsonObject);

  void onEventSent(@Nullable JSONObject jsonObject);

  void onEventFailed(@Nullable JSONObject jsonObject);
}
