/*
 * Mutable holder of the server settings, which stay null until a reply sets them.
 */
package remote;

import org.json.JSONObject;

/** Holds the settings the server's last reply carried. */
public final class RemoteConfig {
  public JSONObject settings;
}
