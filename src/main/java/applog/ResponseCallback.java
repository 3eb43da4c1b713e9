package applog;

import k.q0_2;

import org.json.JSONObject;

/**
 * Receives a response either as parsed JSON or as plain text.
 */
public interface ResponseCallback {
  void onJsonResult(@q0_2 JSONObject response);

  void onStringResult(@q0_2 String response);
}
