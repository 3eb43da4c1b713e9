package applog;

import k.o0_2;
import k.q0_2;

import org.json.JSONObject;

/**
 * Receives events by category. Registered through addEventListener, addListeners or setListeners.
 */
public interface EventListener {
  void onEvent(@o0_2 String category, @q0_2 JSONObject event);

  void onEventDetails(@o0_2 String category, @o0_2 String event, String label, long deltaTime, long timeSinceMillis, String comment);
}
