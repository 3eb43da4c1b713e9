/*
 * Lets a caller keep or drop an event, given its name and merged params.
 */
package applog;

import org.json.JSONObject;

/** Decides whether an event is recorded. */
public interface EventFilter {
  boolean accept(String event, JSONObject params);
}
