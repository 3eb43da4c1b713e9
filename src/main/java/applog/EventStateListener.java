package applog;

import k.q0_2;

import org.json.JSONObject;

/**
 * Told when an event is logged, sent, or fails to send.
 */
public interface EventStateListener {
  void onEventLogged(@q0_2 JSONObject jsonObject);

  void onEventSent(@q0_2 JSONObject jsonObject);

  void onEventFailed(@q0_2 JSONObject jsonObject);
}
