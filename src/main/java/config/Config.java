/*
 * Mutable holder for the delivery domain, encryption key and session timeout.
 */
package config;

/** Holds an instance's delivery settings. */
public final class Config {
  public String domain;
  public String encryptKey;
  public long sessionTimeout;
}
