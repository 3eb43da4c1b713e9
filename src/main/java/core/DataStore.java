/*
 * Persists events as JSON text in one SQLite table, where the autoincrement id gives their order.
 * save returns the new row id. load reads every row back in id order into an insertion-ordered
 * map. delete removes one row and clear removes all rows. Every access method is synchronized on
 * the instance, so calls from different threads run one at a time.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import applog.Storage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps events in one SQLite table of (id, event JSON text). */
public final class DataStore extends SQLiteOpenHelper implements Storage {
  public DataStore(Context context, String dbName) {
    // Schema version 1, and a null factory selects the default cursor. A null dbName gives an
    // in-memory database, which the tests use to get a fresh, empty store.
    super(context, dbName, null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public synchronized long save(JSONObject event) {
    ContentValues values = new ContentValues();
    values.put("body", event.toString());
    // insert returns the new row id, or -1 when the row could not be inserted.
    return getWritableDatabase().insert("events", null, values);
  }

  @Override
  public synchronized Map<Long, JSONObject> load() {
    Map<Long, JSONObject> events = new LinkedHashMap<>();
    // Ordering by id returns events oldest first, and the LinkedHashMap keeps that order for
    // callers.
    try (Cursor cursor = getReadableDatabase().query("events", new String[] {"id", "body"}, null, null, null,
        null, "id")) {
      while (cursor.moveToNext()) {
        events.put(cursor.getLong(0), new JSONObject(cursor.getString(1)));
      }
    } catch (JSONException e) {
      // One row that is not valid JSON aborts the whole load instead of being skipped.
      throw new IllegalStateException(e);
    }
    return events;
  }

  @Override
  public synchronized void delete(long id) {
    // The id is bound as a string argument, and an id with no row deletes nothing.
    getWritableDatabase().delete("events", "id = ?", new String[] {String.valueOf(id)});
  }

  @Override
  public synchronized void clear() {
    getWritableDatabase().delete("events", null, null);
  }
}
