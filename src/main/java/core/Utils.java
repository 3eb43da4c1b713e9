/*
 * Static helpers that check for a null or empty string and log a conditional warning under the tag
 * AppLog.
 */
package core;

import android.util.Log;

/** Small helpers shared by the library. */
public final class Utils {
  public static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  /** Logs the message as a warning when the condition holds, and returns the condition. */
  public static boolean warnIfTrue(boolean condition, String message) {
    if (condition) {
      Log.w("AppLog", message);
    }
    // Returning the condition lets a caller log and branch in a single expression.
    return condition;
  }
}
