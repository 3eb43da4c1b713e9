package event;

import org.json.JSONObject;

/** Sends one batch of events. */
public interface EventSender {
  /** Returns the server's JSON reply, or null when the upload failed. */
  JSONObject send(JSONObject batch);
}
