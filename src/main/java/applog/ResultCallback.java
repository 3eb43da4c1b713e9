package applog;

import k.o0_2;
import k.q0_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives outcomes of responses, data results, sent and failed events, and requests. Most methods
 * report success as a boolean.
 */
public interface ResultCallback {

  void onResponse(boolean success, @o0_2 JSONObject response);

  void onDataResult(boolean success, @q0_2 JSONObject filePath);

  void onEventSent(@o0_2 String event, @o0_2 String logId, @o0_2 String trafficConf);

  void onEventFailed(@o0_2 String category, @o0_2 String event);

  /**
   * May throw JSONException, so any code invoking it must handle that.
   */
  void onRequestResult(boolean success, @q0_2 String type, @o0_2 String path, @o0_2 String url,
      @o0_2 String posted, @o0_2 String response, @o0_2 String result) throws JSONException;
}
