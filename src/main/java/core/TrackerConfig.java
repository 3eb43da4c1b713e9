/*
 * Mutable holder of one tracker key, which stays null until it is assigned.
 */
package core;

/** Holds the tracker key. */
public final class TrackerConfig {
  public String trackerKey;
}
