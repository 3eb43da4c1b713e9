/*
 * Mutable holder whose A/B values start as an empty object and whose version starts empty.
 */
package core;

import org.json.JSONObject;

/** Holds the A/B test values and the A/B SDK version. */
public final class ExperimentConfig {
  public JSONObject values = new JSONObject();
  public String abSdkVersion = "";
}
