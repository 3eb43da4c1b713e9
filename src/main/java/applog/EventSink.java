/*
 * Hooks for an event recorded, dropped or updated, each with a long id and name; only the dropped
 * hook lacks a nullable JSON payload.
 */
package applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventSink {

  void onEventRecorded(long runId, @NonNull String event, @Nullable JSONObject jsonObject);

  void onEventDropped(long logId, @NonNull String event);

  void onEventUpdated(long runId, @NonNull String event, @Nullable JSONObject jsonObject);
}
