/*
 * Deprecated single-hook callback with a non-null JSON result; AppLog.setDeprecatedCallback takes
 * one and getProfile returns one.
 */
package applog;

import androidx.annotation.NonNull;

import org.json.JSONObject;

@Deprecated
public interface JsonCallback {
  void onResult(@NonNull JSONObject json);
}
