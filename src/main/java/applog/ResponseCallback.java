/*
 * Result hooks for a JSON or plain-string response, both possibly null, taken by sendJsonRequest
 * and sendEncodedJson.
 */
package applog;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface ResponseCallback {
  void onJsonResult(@Nullable JSONObject response);

  void onStringResult(@Nullable String response);
}
