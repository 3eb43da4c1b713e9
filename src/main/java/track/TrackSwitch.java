/*
 * Static on/off flag shared by the whole process and true by default. It is volatile, so a change
 * made on one thread is seen by readers on other threads.
 */
package track;

/** Turns event recording on or off for every instance. */
public final class TrackSwitch {
  private static volatile boolean enabled = true;

  public static void setEnabled(boolean enable) {
    enabled = enable;
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
