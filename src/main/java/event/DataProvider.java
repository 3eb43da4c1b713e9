/*
 * One-method contract that each upload part implements to supply its current JSON when asked.
 */
package event;

import org.json.JSONObject;

/** Gives the current JSON of one part: "header", "base" or "ab". */
public interface DataProvider {
  JSONObject getData();
}
