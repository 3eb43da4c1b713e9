/*
 * Callback set via setEventCallback or addEventCallback, with five hooks for responses, data
 * results, sent and failed events and request outcomes.
 */
package applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResultCallback {

  void onResponse(boolean success, @NonNull JSONObject response);

  /**
   * Unlike onResponse, the JSON here may be null.
   */
  void onDataResult(boolean success, @Nullable JSONObject filePath);

  void onEventSent(@NonNull String event, @NonNull String logId, @NonNull String trafficConf);

  void onEventFailed(@NonNull String category, @NonNull String event);

  /**
   * Declares JSONException, so any code invoking it must catch or declare that exception.
   */
  void onRequestResult(boolean success, @Nullable String type, @NonNull String path, @NonNull String url,
      @NonNull String posted, @NonNull String response, @NonNull String result) throws JSONException;
}
