/*
 * Two hooks: onEvent takes a category and nullable JSON, onEventDetails separate strings and two
 * long times; AppLog registers it alone or with an EventStateListener.
 */
package applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventListener {
  void onEvent(@NonNull String category, @Nullable JSONObject event);

  void onEventDetails(@NonNull String category, @NonNull String event, String label, long deltaTime, long timeSinceMillis, String comment);
}
