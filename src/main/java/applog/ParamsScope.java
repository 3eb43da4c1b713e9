/*
 * Picks whether provider params feed the header or each event.
 */
package applog;

/** Which part a ParamsProvider is asked to fill. */
public enum ParamsScope {
  HEADER,
  EVENT
}
