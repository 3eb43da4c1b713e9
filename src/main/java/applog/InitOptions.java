/*
 * Holds one instance's settings. The app id and channel are fixed at construction. The rest are
 * mutable switches with defaults: log level 0, auto-track and logging on, debug and encryption
 * off. AppLogInstance copies them once in initialize and again in resetState, so later changes to
 * this object take effect only at those points.
 */
package applog;

/** Options for one AppLog instance, handed to AppLog.initialize. */
public final class InitOptions {
  private final String appId;
  private final String channel;
  /**
   * No default, so it stays null unless set; it names both the DataStore and the SharedPreferences
   * file.
   */
  private String dbName;
  private int logLevel = 0;
  private boolean autoTrackEnabled = true;
  private boolean loggingEnabled = true;
  private boolean debug = false;
  private boolean encryptionEnabled = false;

  public InitOptions(String appId, String channel) {
    this.appId = appId;
    this.channel = channel;
  }

  public String getAppId() {
    return appId;
  }

  public String getChannel() {
    return channel;
  }

  public String getDbName() {
    return dbName;
  }

  public void setDbName(String dbName) {
    this.dbName = dbName;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  public boolean isAutoTrackEnabled() {
    return autoTrackEnabled;
  }

  public void setAutoTrackEnabled(boolean autoTrackEnabled) {
    this.autoTrackEnabled = autoTrackEnabled;
  }

  public boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  public void setLoggingEnabled(boolean loggingEnabled) {
    this.loggingEnabled = loggingEnabled;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public boolean isEncryptionEnabled() {
    return encryptionEnabled;
  }

  public void setEncryptionEnabled(boolean encryptionEnabled) {
    this.encryptionEnabled = encryptionEnabled;
  }
}
