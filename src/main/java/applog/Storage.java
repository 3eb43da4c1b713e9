/*
 * Persists events under numeric ids, so flush can resend them and then delete them.
 */
package applog;

import java.util.Map;

import org.json.JSONObject;

/** Keeps recorded events until they are sent. */
public interface Storage {
  long save(JSONObject event);

  Map<Long, JSONObject> load();

  void delete(long id);

  void clear();
}
