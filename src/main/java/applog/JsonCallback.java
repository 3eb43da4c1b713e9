package applog;

import k.o0_2;

import org.json.JSONObject;

/**
 * Deprecated, but still used by setDeprecatedCallback and getProfile.
 */
@Deprecated
public interface JsonCallback {
  void onResult(@o0_2 JSONObject json);
}
