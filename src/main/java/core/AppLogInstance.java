/*
 * Keeps one analytics instance's state: a header JSON of app and device identity, layered event
 * params, listener lists and the current session. initialize must run first. It copies the options
 * into switches, creates the DataStore under the options' db name, fills the header and launches a
 * session. Every track call funnels into record, which merges the params, applies the drop rules,
 * rolls the session on timeout, saves to the Storage and notifies sinks and listeners. flush later
 * loads every stored row, posts them as one batch with the header, and deletes rows only when a
 * reply arrives.
 */
package core;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import applog.AppLogApi;
import applog.EventFilter;
import applog.EventListener;
import applog.EventSink;
import applog.EventStateListener;
import applog.InitOptions;
import applog.JsonCallback;
import applog.ParamsProvider;
import applog.ParamsScope;
import applog.ResponseCallback;
import applog.ResultCallback;
import applog.SessionListener;
import applog.Storage;
import applog.UserIdCallback;

import com.bytedance.applog.oneid.IDBindCallback;

import config.Config;

import crypto.Encryptor;

import event.DataProvider;
import event.EventSender;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import remote.RemoteConfig;

import track.TrackSwitch;

/** One AppLog instance: its header, params, events, sessions and delivery. */
public final class AppLogInstance implements AppLogApi {
  private static final String TAG = "AppLog";

  /**
   * Random per object and never persisted, so each new instance reports a different id.
   */
  private final String instanceId = UUID.randomUUID().toString();
  private final Config config = new Config();
  private final RemoteConfig remoteConfig = new RemoteConfig();
  private final TrackerConfig trackerConfig = new TrackerConfig();
  /**
   * Not final because setExperimentConfig and resetState replace it; getValue and the "ab"
   * DataProvider read its values.
   */
  private ExperimentConfig experimentConfig = new ExperimentConfig();
  /**
   * initialize stores the application context, but initContext, setContext, attachContext and
   * initWithOptions store whatever they are given. getLaunchCount, getDeviceId and getInstallId
   * return defaults while it is null.
   */
  private Context context;
  private Activity activity;
  private InitOptions options;
  private DataStore dataStore;
  /**
   * When set, this overrides dataStore in getStorage.
   */
  private Storage storage;
  private EventSender eventSender;
  private Encryptor encryptor;
  private NetworkClient networkClient = new NetworkClient();
  /**
   * Null means every event passes the filter step in record.
   */
  private EventFilter eventFilter;
  private ParamsProvider paramsProvider;
  private JsonCallback profileCallback;
  private boolean started;
  /**
   * Stays null until the first newSession. While it is null, record skips the timeout check and
   * events carry no session id.
   */
  private String sessionId;
  /**
   * Set by newSession and by each recorded event. The session timeout is measured from it, and
   * trackPage reports the gap since it.
   */
  private long lastEventTime;
  private int logLevel;
  private boolean autoTrack = true;
  private boolean logging = true;
  private boolean debug;
  private boolean encryption;
  private boolean privacyMode;
  private boolean privacyLog;
  /**
   * Not final because resetState replaces it with an empty object before refilling it.
   */
  private JSONObject header = new JSONObject();
  private JSONObject defaultParams = new JSONObject();
  /**
   * Nested under "custom" in getHeaderParams. Values are always strings, so numbers or objects
   * given to the setters arrive as text.
   */
  private final Map<String, String> customHeaders = new HashMap<>();
  private final Map<String, Object> globalParams = new HashMap<>();
  /**
   * One params object per event name, merged into record between the global and the provider
   * params.
   */
  private final Map<String, JSONObject> eventParams = new HashMap<>();
  private final Map<String, String> keyValues = new HashMap<>();
  /**
   * Removed after all layers are merged, so an excluded key is dropped even when the caller passes
   * it directly.
   */
  private final Set<String> excludedKeys = new HashSet<>();
  /**
   * Empty means no restriction; otherwise only the listed app ids record events.
   */
  private final List<String> whiteList = new ArrayList<>();
  /**
   * Holds both individual objects (such as views) and Class objects. isClassIgnored looks only at
   * the Class entries.
   */
  private final Set<Object> ignored = new HashSet<>();
  private final Set<Class<?>> autoTrackClasses = new HashSet<>();
  /**
   * Weak keys let an entry disappear once its view is garbage collected, so views are not kept
   * alive here.
   */
  private final Map<View, JSONObject> viewProperties = new WeakHashMap<>();
  private final Map<Object, String> objectTags = new WeakHashMap<>();
  /**
   * Maps each listener to a bit mask of the callbacks it wants. Insertion order fixes the order of
   * notification, and re-registering a listener only changes its mask.
   */
  private final Map<SessionListener, Integer> sessionListeners = new LinkedHashMap<>();
  /**
   * Copy-on-write lists let callbacks add or remove listeners while record or flush iterates,
   * since each loop walks a snapshot.
   */
  private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
  private final List<EventStateListener> stateListeners = new CopyOnWriteArrayList<>();
  private final List<EventSink> eventSinks = new CopyOnWriteArrayList<>();
  private final List<ResultCallback> resultCallbacks = new CopyOnWriteArrayList<>();
  private final List<UserIdCallback> idCallbacks = new CopyOnWriteArrayList<>();

  // Lifecycle.

  /** Keeps the application context and options, opens the storage, fills the header and starts. */
  @Override
  public void initialize(Context context, InitOptions config) {
    // The application context is kept so later SharedPreferences and Settings lookups use a
    // context that outlives any activity.
    this.context = context.getApplicationContext();
    this.options = config;
    // Order matters here. applyOptions and the DataStore need options. fillHeader needs options
    // and context. launch counts under the db-named preferences.
    applyOptions();
    dataStore = new DataStore(this.context, config.getDbName());
    fillHeader();
    launch();
    // launch already created a session, so start sees a non-null session id and neither rolls it
    // again nor counts a second launch.
    start();
  }

  @Override
  public void initializeWithActivity(Context context, InitOptions config, Activity activity) {
    initialize(context, config);
    // Set only after initialize returns, so the activity is still null during it;
    // getViewProperties uses it later for "page".
    this.activity = activity;
  }

  @Override
  public boolean isReady() {
    // startWithoutSession sets started without options, so this stays false until initialize has
    // run.
    return options != null && started;
  }

  /** Starts a session if none is running. */
  @Override
  public void start() {
    // A running session is kept, so calling start again neither adds a launch count nor fires
    // session callbacks.
    if (sessionId == null) {
      launch();
    }
    started = true;
  }

  @Override
  public void startWithoutSession() {
    // The session id stays null, so events carry no session id until resetSession or a launch
    // creates one.
    started = true;
  }

  @Override
  public boolean isStarted() {
    return started;
  }

  @Override
  public InitOptions getConfigOptions() {
    return options;
  }

  @Override
  public int getLaunchCount() {
    // Reads from the same preferences file that launch increments, which depends on whether
    // options are set.
    return context == null ? 0 : prefs().getInt("launch_count", 0);
  }

  @Override
  public void initContext(Context context) {
    this.context = context;
  }

  @Override
  public void setContext(Context context) {
    this.context = context;
  }

  @Override
  public void attachContext(Context context) {
    this.context = context;
  }

  @Override
  public Context getContext() {
    return context;
  }

  /** Keeps the context and, when flag holds, adds the headers to the scope's params. */
  @Override
  public void initWithOptions(Context context, Map<String, String> headers, boolean flag, ParamsScope scope) {
    this.context = context;
    // A false flag or null headers only replaces the context. Any scope other than HEADER lands in
    // globalParams and so applies to every event.
    if (flag && headers != null) {
      if (scope == ParamsScope.HEADER) {
        customHeaders.putAll(headers);
      } else {
        globalParams.putAll(headers);
      }
    }
  }

  /** Starts a new session and counts the start. */
  private void launch() {
    // The session starts before the count moves, so start listeners run first. The count is then
    // written asynchronously with apply, for example going from 3 to 4.
    newSession();
    if (context != null) {
      prefs().edit().putInt("launch_count", getLaunchCount() + 1).apply();
    }
  }

  private SharedPreferences prefs() {
    // Before initialize the file is "applog_stats"; afterwards it is the db name. Counts and the
    // install id written before and after initialize therefore live in different files.
    return context.getSharedPreferences(options == null ? "applog_stats" : options.getDbName(), Context.MODE_PRIVATE);
  }

  private void applyOptions() {
    // Copied into separate switches so the setters can change behaviour without touching the
    // options; resetState copies them back.
    logLevel = options.getLogLevel();
    autoTrack = options.isAutoTrackEnabled();
    logging = options.isLoggingEnabled();
    debug = options.isDebug();
    encryption = options.isEncryptionEnabled();
  }

  private void fillHeader() {
    put(header, "app_id", options.getAppId());
    put(header, "channel", options.getChannel());
    // fillHeader reads the device id at that moment, so a header filled in privacy mode holds an
    // empty device_id.
    put(header, "package", context.getPackageName());
    put(header, "app_version", getAppVersion());
    put(header, "device_id", getDeviceId());
    put(header, "install_id", getInstallId());
  }

  // Header and identity.

  @Override
  public JSONObject getHeaderParams() {
    // The copy is shallow. Nested objects such as user_info are shared with the header, and
    // provider HEADER params merged last overwrite header keys. For example, app_id "a" becomes
    // "b" if the provider returns app_id "b".
    JSONObject params = merge(new JSONObject(), header);
    put(params, "custom", new JSONObject(customHeaders));
    return merge(params, scopeParams(ParamsScope.HEADER));
  }

  @Override
  public void setAppId(String appId) {
    put(header, "app_id", appId);
  }

  @Override
  public void setAppName(String appName) {
    put(header, "app_name", appName);
  }

  @Override
  public void setChannel(String channel) {
    put(header, "channel", channel);
  }

  @Override
  public void setAppKey(String appKey) {
    put(header, "app_key", appKey);
  }

  @Override
  public void setPackageName(String packageName) {
    put(header, "package", packageName);
  }

  @Override
  public void setAdId(String adId) {
    put(header, "ad_id", adId);
  }

  @Override
  public void setLocation(float latitude, float longitude, String provider) {
    JSONObject location = new JSONObject();
    put(location, "latitude", latitude);
    put(location, "longitude", longitude);
    put(location, "provider", provider);
    put(header, "location", location);
  }

  @Override
  public void setUserAccount(Account account) {
    // A null account puts null, which removes the "account" key.
    put(header, "account", account == null ? null : account.name);
  }

  @Override
  public void setCustomHeader(String customHeader) {
    // parse returns null for text that is not a JSON object, so such text is ignored.
    setCustomHeader(parse(customHeader));
  }

  @Override
  public void setCustomHeader(JSONObject header) {
    if (header != null) {
      for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
        String key = keys.next();
        // optString turns each value into text, so a nested object is stored as its JSON string.
        customHeaders.put(key, header.optString(key));
      }
    }
  }

  @Override
  public void setCustomHeaders(Map<String, String> headers) {
    // Adds to the existing entries rather than replacing them.
    customHeaders.putAll(headers);
  }

  @Override
  public void setCustomProperty(String key, Object value) {
    // A null value is stored as the string "null".
    customHeaders.put(key, String.valueOf(value));
  }

  @Override
  public Map<String, String> getExtraParams() {
    // Returns the live map, so changes the caller makes show up in later headers.
    return customHeaders;
  }

  @Override
  public void setUserInfoJson(JSONObject jsonData) {
    // Replaces user_info with a copy; a null source leaves an empty object.
    put(header, "user_info", merge(new JSONObject(), jsonData));
  }

  @Override
  public void setUserProperty(String key, String value) {
    // Writes into the live user_info object, which is created on first use.
    put(userInfo(), key, value);
  }

  /** Adds the profile to the user info and hands it to the deprecated callback. */
  @Override
  public void setUserProfile(JSONObject profile) {
    // Profile keys overwrite existing user_info keys. The callback receives the profile as given,
    // not the merged result.
    merge(userInfo(), profile);
    if (profileCallback != null) {
      profileCallback.onResult(profile);
    }
  }

  @Override
  public void setDeprecatedCallback(JsonCallback jsonCallback) {
    profileCallback = jsonCallback;
  }

  @Override
  public JsonCallback getProfile() {
    return profileCallback;
  }

  @Override
  public void setTrackerKey(String trackerKey) {
    trackerConfig.trackerKey = trackerKey;
    // Kept in both places, so getTrackerId and the header agree. resetState clears both.
    put(header, "tracker_key", trackerKey);
  }

  @Override
  public String getTrackerId() {
    return trackerConfig.trackerKey;
  }

  @Override
  public void setExternalKey(String externalKey) {
    put(header, "external_key", externalKey);
  }

  @Override
  public String getClientId() {
    // Returns null, not an empty string, while no external key is set.
    return header.optString("external_key", null);
  }

  @Override
  public void setUserUniqueId(String userUniqueId) {
    changeUserId("user_unique_id", userUniqueId);
  }

  @Override
  public void setUserIdValue(Long userIdValue) {
    changeUserId("user_id", userIdValue);
  }

  @Override
  public void setIdCallback(UserIdCallback userIdCallback) {
    idCallbacks.add(userIdCallback);
  }

  @Override
  public void removeIdCallback(UserIdCallback userIdCallback) {
    idCallbacks.remove(userIdCallback);
  }

  @Override
  public void bindIdentity(Map<String, String> identityMap, IDBindCallback callback) {
    // Earlier identities are kept, and keys in the new map overwrite them. The callback always
    // hears success with the merged object.
    JSONObject identities = merge(merge(new JSONObject(), header.optJSONObject("identities")),
        new JSONObject(identityMap));
    put(header, "identities", identities);
    if (callback != null) {
      callback.onSuccess(identities);
    }
  }

  @Override
  public String getAppIdentity() {
    return header.optString("app_id");
  }

  @Override
  public String getAppChannelName() {
    return header.optString("channel");
  }

  @Override
  public String getInstanceId() {
    return instanceId;
  }

  /** The device's ANDROID_ID; empty in privacy mode or before a context is known. */
  @Override
  public String getDeviceId() {
    if (privacyMode || context == null) {
      return "";
    }
    // A missing ANDROID_ID becomes an empty string, never null.
    return Objects.toString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "");
  }

  @Deprecated
  @Override
  public String getLegacyId() {
    return getDeviceId();
  }

  /** A UUID made once and kept in the SharedPreferences. */
  @Override
  public String getInstallId() {
    if (context == null) {
      return "";
    }
    // The id is stored in the file chosen by prefs(). For example, an id made before initialize
    // sits in "applog_stats", and a different one is made under the db name afterwards.
    String installId = prefs().getString("install_id", null);
    if (installId == null) {
      installId = UUID.randomUUID().toString();
      prefs().edit().putString("install_id", installId).apply();
    }
    return installId;
  }

  @Override
  public String getAppVersion() {
    try {
      // Catching RuntimeException also covers a null context, so the result is an empty string
      // rather than an exception.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
      return "";
    }
  }

  @Override
  public String getUserAgent() {
    // Reads the JVM's "http.agent" property; empty when unset.
    return Objects.toString(System.getProperty("http.agent"), "");
  }

  @Override
  public String getUserAgentString() {
    return getUserAgent();
  }

  @Override
  public String getSessionId() {
    return Objects.toString(sessionId, "");
  }

  @Override
  public String getSessionKey() {
    // For example, app id "42" and session "s" give "42_s"; before any session this is "42_".
    return getAppIdentity() + "_" + getSessionId();
  }

  @Override
  public String getDeviceKey() {
    return getAppIdentity() + "_" + getDeviceId();
  }

  @Override
  public boolean isHeaderReady() {
    // False in privacy mode or without a context, because the device id is then empty.
    return !Utils.isEmpty(getDeviceId()) && !Utils.isEmpty(getInstallId());
  }

  private JSONObject userInfo() {
    JSONObject info = header.optJSONObject("user_info");
    if (info == null) {
      info = new JSONObject();
      put(header, "user_info", info);
    }
    return info;
  }

  /** Writes the id into the header and, when it changed, tells every UserIdCallback. */
  private void changeUserId(String key, Object value) {
    // Setting the same value again changes nothing and notifies no one. Each callback gets a fresh
    // UserIdInfo holding the value's text, or null for a null value, which also removes the key.
    if (!Objects.equals(header.opt(key), value)) {
      put(header, key, value);
      for (UserIdCallback callback : idCallbacks) {
        callback.onUserId(new UserIdCallback.UserIdInfo(Objects.toString(value, null)));
      }
    }
  }

  // Params.

  @Override
  public void setGlobalParams(HashMap<String, Object> globalParams) {
    // Replaces every global param rather than adding to them.
    this.globalParams.clear();
    this.globalParams.putAll(globalParams);
  }

  @Override
  public void setEventParams(String eventName, JSONObject eventParams) {
    // Stored by reference, so later edits to that object show up in the events that follow.
    this.eventParams.put(eventName, eventParams);
  }

  @Override
  public void setDefaultParams(JSONObject defaultParams) {
    // Copied, so later edits to the caller's object do not leak in; a null argument leaves it
    // empty.
    this.defaultParams = merge(new JSONObject(), defaultParams);
  }

  @Override
  public JSONObject getBaseParams() {
    // Returns the live object, so the caller's edits change every later event.
    return defaultParams;
  }

  @Override
  public void setAbTestParams(JSONObject abParams) {
    // Writes into the current experimentConfig, so a later setExperimentConfig or resetState
    // discards it.
    experimentConfig.values = merge(new JSONObject(), abParams);
  }

  @Override
  public void setExperimentConfig(ExperimentConfig experimentConfig) {
    this.experimentConfig = experimentConfig;
  }

  @Override
  public String getAbSdkVersion() {
    return experimentConfig.abSdkVersion;
  }

  @Override
  public void setKeyValue(String key, String value) {
    keyValues.put(key, value);
  }

  /** The A/B value, else the key-value, else the default. */
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getValue(String key, T defaultValue) {
    // A/B values win over key-values. For example, values {"x":1} and key-value x="2" give 1. The
    // cast is unchecked, so a value of another type fails where the caller uses it; getValueOfType
    // checks the type instead.
    Object value = experimentConfig.values.has(key) ? experimentConfig.values.opt(key) : keyValues.get(key);
    return value == null ? defaultValue : (T) value;
  }

  @Override
  public <T> T getValueOfType(String key, T defaultValue, Class<T> type) {
    Object value = getValue(key, null);
    // For example, a stored Integer requested as String.class returns the default.
    return type.isInstance(value) ? type.cast(value) : defaultValue;
  }

  @Override
  public void setExcludedKeys(String[] items) {
    // Replaces the whole set each call.
    excludedKeys.clear();
    Collections.addAll(excludedKeys, items);
  }

  @Override
  public void setParamsProvider(ParamsProvider paramsProvider) {
    this.paramsProvider = paramsProvider;
  }

  @Override
  public void setPersistFlag(boolean persistFlag, String extra) {
    // The flag is stored under the key "extra" names, in the same preferences file prefs() picks;
    // this needs a context.
    prefs().edit().putBoolean(extra, persistFlag).apply();
  }

  private JSONObject scopeParams(ParamsScope scope) {
    // The provider is asked on every call, so each header or event gets its current values. A null
    // provider or null map gives an empty object.
    HashMap<String, String> params = paramsProvider == null ? null : paramsProvider.getParams(scope);
    return params == null ? new JSONObject() : new JSONObject(params);
  }

  // Events.

  @Override
  public void trackEvent(String eventName, JSONObject properties) {
    record("event", eventName, properties);
  }

  @Override
  public void trackEventWithParams(String eventName, JSONObject eventParams) {
    record("event", eventName, eventParams);
  }

  @Override
  public void sendEvent(String eventName, Bundle params) {
    JSONObject json = new JSONObject();
    if (params != null) {
      for (String key : params.keySet()) {
        // JSONObject.wrap turns each Bundle value into a JSON-compatible form before it is put.
        put(json, key, JSONObject.wrap(params.get(key)));
      }
    }
    record("event", eventName, json);
  }

  @Override
  public void trackCustomEvent(JSONObject eventData) {
    record("custom", "custom", eventData);
  }

  @Override
  public void trackEventDelayed(String eventName, JSONObject properties, int delayMs) {
    // The properties object is read only when the post runs on the main thread, so edits made in
    // the meantime appear in the event.
    new Handler(Looper.getMainLooper()).postDelayed(() -> trackEvent(eventName, properties), delayMs);
  }

  @Override
  public void sendEventDelayed(String eventName, Bundle params, int delayMs) {
    new Handler(Looper.getMainLooper()).postDelayed(() -> sendEvent(eventName, params), delayMs);
  }

  @Override
  public void trackActivity(Activity activity, JSONObject properties) {
    // The page name is the activity's class name.
    trackPage(activity.getClass().getName(), properties);
  }

  @Override
  public void trackDialog(Dialog dialog, String dialogName) {
    // Only the given name is recorded; the dialog object itself is not used.
    trackPage(dialogName, null);
  }

  @Override
  public void setListeners(EventListener listener, EventStateListener stateListener) {
    // Clears both lists, then adds only the non-null arguments.
    eventListeners.clear();
    stateListeners.clear();
    addListeners(listener, stateListener);
  }

  @Override
  public void addListeners(EventListener listener, EventStateListener stateListener) {
    if (listener != null) {
      eventListeners.add(listener);
    }
    if (stateListener != null) {
      stateListeners.add(stateListener);
    }
  }

  @Override
  public void addEventListener(EventListener listener) {
    eventListeners.add(listener);
  }

  @Override
  public void removeEventListener(EventListener listener) {
    eventListeners.remove(listener);
  }

  @Override
  public void addEventSink(EventSink eventSink) {
    eventSinks.add(eventSink);
  }

  @Override
  public void removeEventSink(EventSink eventSink) {
    eventSinks.remove(eventSink);
  }

  @Override
  public void setEventFilter(EventFilter eventFilter) {
    this.eventFilter = eventFilter;
  }

  @Override
  public EventFilter getEventFilter() {
    return eventFilter;
  }

  @Override
  public void setWhiteList(List<String> appIdList, boolean clear) {
    // Without clear, ids add to the current list, and duplicates are kept.
    if (clear) {
      whiteList.clear();
    }
    whiteList.addAll(appIdList);
  }

  private void trackPage(String page, JSONObject properties) {
    // The gap is taken before record runs, because record overwrites lastEventTime with the
    // current time.
    long delta = System.currentTimeMillis() - lastEventTime;
    JSONObject params = merge(new JSONObject(), properties);
    put(params, "page", page);
    // Listeners get the extra page details only when the event was saved; a dropped page returns
    // -1.
    if (record("page", "page", params) >= 0) {
      for (EventListener listener : eventListeners) {
        listener.onEventDetails("page", "page", page, delta, System.currentTimeMillis(), null);
      }
    }
  }

  /**
   * Builds the event from the merged params and the session, saves it and tells the listeners;
   * returns its row id, or -1 when it was dropped.
   */
  private long record(String category, String name, JSONObject properties) {
    // Params are layered as default, global, per-event, provider EVENT, then properties, with
    // later keys overwriting earlier ones. For example, default {a:1}, global {a:2,b:1} and
    // properties {a:3} give {a:3,b:1}.
    JSONObject params = merge(merge(new JSONObject(), defaultParams), new JSONObject(globalParams));
    merge(merge(merge(params, eventParams.get(name)), scopeParams(ParamsScope.EVENT)), properties);
    for (String key : excludedKeys) {
      params.remove(key);
    }
    Storage store = getStorage();
    // && binds tighter than ||, so the white-list test and the filter test each stand as one
    // clause. The filter sees the merged params after excluded keys are removed.
    if (!isEnabled() || store == null || !whiteList.isEmpty() && !whiteList.contains(getAppIdentity())
        || eventFilter != null && !eventFilter.accept(name, params)) {
      log("dropped " + name);
      for (EventSink sink : eventSinks) {
        sink.onEventDropped(-1, name);
      }
      return -1;
    }
    long now = System.currentTimeMillis();
    // A session rolls only if one exists and the timeout is positive. For example, a timeout of
    // 30000, a last event at 1000 and now at 40000 give a gap of 39000, so a new session starts
    // and this event carries its id.
    if (sessionId != null && config.sessionTimeout > 0 && now - lastEventTime > config.sessionTimeout) {
      newSession();
    }
    // Only saved events move this forward, so dropped events do not extend the session.
    lastEventTime = now;
    JSONObject event = new JSONObject();
    put(event, "event", name);
    put(event, "params", params);
    put(event, "session_id", sessionId);
    put(event, "local_time_ms", now);
    // Taken from the header at record time; when no id is set, the key is absent.
    put(event, "user_unique_id", header.opt("user_unique_id"));
    long id = store.save(event);
    log("recorded " + event);
    // Everything is notified on the calling thread, in order: sinks, then event listeners, then
    // state listeners.
    for (EventSink sink : eventSinks) {
      sink.onEventRecorded(id, name, event);
    }
    for (EventListener listener : eventListeners) {
      listener.onEvent(category, event);
    }
    for (EventStateListener listener : stateListeners) {
      listener.onEventLogged(event);
    }
    return id;
  }

  // Sessions.

  @Override
  public void resetSession() {
    // Always starts a new session; listeners with bit 2 hear the previous one end.
    newSession();
  }

  @Override
  public void setSessionTimeout(long timeout) {
    config.sessionTimeout = timeout;
  }

  /** Bit 1 gets onSessionStart, 2 onSessionEnd, 4 onSessionData. */
  @Override
  public void setTrackingListener(int eventType, SessionListener listener) {
    // For example, mask 3 asks for start and end, and mask 5 for start and data. Registering the
    // same listener again replaces its mask.
    sessionListeners.put(listener, eventType);
  }

  private void newSession() {
    // The end callback fires only when a previous session existed. For each listener the order is
    // end, start, then data. The start time given equals the new lastEventTime.
    String previous = sessionId;
    sessionId = UUID.randomUUID().toString();
    lastEventTime = System.currentTimeMillis();
    for (Map.Entry<SessionListener, Integer> entry : sessionListeners.entrySet()) {
      if (previous != null && (entry.getValue() & 2) != 0) {
        entry.getKey().onSessionEnd();
      }
      if ((entry.getValue() & 1) != 0) {
        entry.getKey().onSessionStart(lastEventTime);
      }
      if ((entry.getValue() & 4) != 0) {
        // Each data listener gets its own fresh header copy.
        entry.getKey().onSessionData(getHeaderParams());
      }
    }
  }

  // Delivery.

  /** Sends the stored events as one batch; deletes them on a reply, keeps them on a failure. */
  @Override
  public void flush() {
    Storage store = getStorage();
    // Without storage the map is empty, so the method returns before any request is made.
    Map<Long, JSONObject> rows = store == null ? Collections.emptyMap() : store.load();
    if (rows.isEmpty()) {
      return;
    }
    JSONObject batch = new JSONObject();
    put(batch, "header", getHeaderParams());
    // The events keep the iteration order of the map that load returned.
    put(batch, "events", new JSONArray(rows.values()));
    JSONObject reply = getEventSender().send(batch);
    // Success means only that a reply came back. The default sender returns null on a network
    // error or on a reply that is not a JSON object.
    boolean sent = reply != null;
    if (sent) {
      // The latest successful reply replaces the remote settings in full.
      remoteConfig.settings = reply;
    }
    for (Map.Entry<Long, JSONObject> row : rows.entrySet()) {
      JSONObject event = row.getValue();
      String name = event.optString("event");
      if (sent) {
        // Rows are deleted only after a reply. After a failure every row stays, and the next flush
        // resends all of them.
        store.delete(row.getKey());
        for (EventSink sink : eventSinks) {
          sink.onEventUpdated(row.getKey(), name, event);
        }
      }
      for (EventStateListener listener : stateListeners) {
        if (sent) {
          listener.onEventSent(event);
        } else {
          listener.onEventFailed(event);
        }
      }
      for (ResultCallback callback : resultCallbacks) {
        if (sent) {
          // reply is used only on the success branch, where it is non-null.
          callback.onEventSent(name, String.valueOf(row.getKey()), reply.toString());
        } else {
          callback.onEventFailed("event", name);
        }
      }
    }
    log((sent ? "sent " : "failed to send ") + rows.size() + " events");
    for (ResultCallback callback : resultCallbacks) {
      // On failure onResponse receives null, and onRequestResult receives the text "null" as the
      // reply. The domain is passed for both address arguments.
      callback.onResponse(sent, reply);
      try {
        callback.onRequestResult(sent, "event", config.domain, config.domain, batch.toString(),
            String.valueOf(reply), sent ? "success" : "failure");
      } catch (JSONException e) {
        // The exception is logged so the remaining callbacks still run.
        log("request result callback failed: " + e);
      }
    }
  }

  @Override
  public void flushPending() {
    // Does nothing before start or initialize has set started.
    if (started) {
      flush();
    }
  }

  @Override
  public void setEventCallback(ResultCallback callback) {
    // Drops all earlier callbacks and keeps only this one.
    resultCallbacks.clear();
    resultCallbacks.add(callback);
  }

  @Override
  public void addEventCallback(ResultCallback callback) {
    resultCallbacks.add(callback);
  }

  @Override
  public void sendJsonRequest(JSONObject jsonData, ResponseCallback callback) {
    answer(post(jsonData, false), callback);
  }

  @Override
  public void sendEncodedJson(JSONObject jsonData, ResponseCallback callback) {
    // The body is sent plain when getEncryptor returns null, despite the encoded request.
    answer(post(jsonData, true), callback);
  }

  @Override
  public void setDomain(String domain) {
    config.domain = domain;
  }

  @Override
  public void setStorage(Storage storage) {
    this.storage = storage;
  }

  @Override
  public Storage getStorage() {
    // A storage set with setStorage wins; otherwise the DataStore from initialize is used, which
    // is null before it.
    return storage != null ? storage : dataStore;
  }

  @Override
  public DataStore getDataStore() {
    return dataStore;
  }

  @Override
  public void clearStorage() {
    // Callbacks hear true once clear returns.
    getStorage().clear();
    for (ResultCallback callback : resultCallbacks) {
      callback.onDataResult(true, null);
    }
  }

  /** The sender that was set, else one that posts the batch to the domain. */
  @Override
  public EventSender getEventSender() {
    // Each call builds a new default sender. It checks the encryption switch at the time of the
    // call, and a failed or unparsable reply becomes null.
    return eventSender != null ? eventSender : batch -> parse(post(batch, isEncryptionEnabled()));
  }

  @Override
  public void setEventSender(EventSender sender) {
    eventSender = sender;
  }

  @Override
  public void setEncryptor(Encryptor encryptor) {
    this.encryptor = encryptor;
  }

  /** The encryptor that was set, else an AES one keyed from the encrypt key, else null. */
  @Override
  public Encryptor getEncryptor() {
    // With no key, or an empty one, and no encryptor set, the result is null, so post sends plain
    // JSON.
    if (encryptor != null || Utils.isEmpty(config.encryptKey)) {
      return encryptor;
    }
    String key = config.encryptKey;
    // The key is captured now, so a later setEncryptKey affects only encryptors fetched
    // afterwards.
    return data -> aes(key, data);
  }

  @Override
  public void setEncryptKey(String encryptKey) {
    config.encryptKey = encryptKey;
  }

  @Override
  public void setNetworkClient(NetworkClient networkClient) {
    this.networkClient = networkClient;
  }

  @Override
  public NetworkClient getNetworkClient() {
    return networkClient;
  }

  /** Posts the JSON to the domain, encrypted when asked and an encryptor is known; null on failure. */
  private String post(JSONObject json, boolean encrypt) {
    byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
    Encryptor bodyEncryptor = encrypt ? getEncryptor() : null;
    Map<String, String> headers = new HashMap<>();
    // The content type follows whether an encryptor is actually applied, not just the encrypt
    // flag.
    headers.put("Content-Type", bodyEncryptor == null ? "application/json" : "application/octet-stream");
    try {
      return networkClient.post(config.domain, bodyEncryptor == null ? body : bodyEncryptor.encrypt(body), headers);
    } catch (IOException | RuntimeException e) {
      log("request failed: " + e);
      return null;
    }
  }

  private static void answer(String reply, ResponseCallback callback) {
    // Anything that is not a JSON object goes to onStringResult. That includes a JSON array and
    // the null reply of a failed request.
    JSONObject json = parse(reply);
    if (json != null) {
      callback.onJsonResult(json);
    } else {
      callback.onStringResult(reply);
    }
  }

  /** AES-GCM with a key from the SHA-256 of the key string; the random IV leads the output. */
  private static byte[] aes(String key, byte[] data) {
    try {
      // The SHA-256 digest gives 32 key bytes, so this is AES-256 for any key string.
      byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      byte[] iv = new byte[12];
      // A fresh 12-byte IV per call means the same input encrypts differently each time.
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
      // GCM appends its 128-bit tag, 16 bytes, to the ciphertext. For example, a 100-byte body
      // gives 12 + 100 + 16 = 128 bytes of output.
      byte[] sealed = cipher.doFinal(data);
      // copyOf keeps the IV and pads with zeros, which arraycopy then overwrites with the sealed
      // bytes.
      byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
      System.arraycopy(sealed, 0, out, iv.length, sealed.length);
      return out;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  // Views and objects.

  @Override
  public void setViewId(View view, String id) {
    // computeIfAbsent creates each view's property object on first use; the id, tag and params
    // setters all share it.
    put(viewProperties.computeIfAbsent(view, v -> new JSONObject()), "view_id", id);
  }

  @Override
  public void setViewTag(View view, String tag) {
    put(viewProperties.computeIfAbsent(view, v -> new JSONObject()), "view_tag", tag);
  }

  @Override
  public void setViewParams(View view, JSONObject params) {
    merge(viewProperties.computeIfAbsent(view, v -> new JSONObject()), params);
  }

  /** The view's id, tag and params, its class and the current activity's page. */
  @Override
  public JSONObject getViewProperties(View view) {
    // The stored properties are copied first, so view_class and page overwrite stored keys of the
    // same name.
    JSONObject properties = merge(new JSONObject(), viewProperties.get(view));
    put(properties, "view_class", view.getClass().getName());
    if (activity != null) {
      put(properties, "page", activity.getClass().getName());
    }
    return properties;
  }

  @Override
  public void trackViewEvent(View view, String eventName) {
    record("event", eventName, getViewProperties(view));
  }

  @Override
  public void trackViewProperties(View view, JSONObject properties) {
    // The given properties override the view's own, and the event is always named "view".
    record("event", "view", merge(getViewProperties(view), properties));
  }

  /** A click on the view, unless ignored, tracks a "click" view event. */
  @Override
  public void enableViewTracking(View view) {
    // This replaces any accessibility delegate the view already had.
    view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
      @Override
      public void sendAccessibilityEvent(View host, int eventType) {
        // The default behaviour runs first, so accessibility services still receive the event.
        super.sendAccessibilityEvent(host, eventType);
        // The ignore check happens at click time, so objects ignored later stop being tracked.
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED && !isViewIgnored(host)) {
          trackViewEvent(host, "click");
        }
      }
    });
  }

  /** Tracks clicks on every clickable view below, and on views of the auto-track classes. */
  @Override
  public void enableAutoTrackView(View decorView) {
    // Only views present now are walked, so children added later are not covered unless this is
    // called again.
    if (!isAutoTrackEnabled()) {
      return;
    }
    // A clickable parent and its clickable children are each tracked, so one tap can reach several
    // delegates.
    if (decorView.isClickable() || autoTrackClasses.stream().anyMatch(cls -> cls.isInstance(decorView))) {
      enableViewTracking(decorView);
    }
    if (decorView instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) decorView;
      for (int i = 0; i < group.getChildCount(); i++) {
        enableAutoTrackView(group.getChildAt(i));
      }
    }
  }

  @Override
  public void addAutoTrackClasses(Class<?>... classes) {
    Collections.addAll(autoTrackClasses, classes);
  }

  @Override
  public void addIgnoredClasses(Class<?>... classes) {
    Collections.addAll(ignored, classes);
  }

  @Override
  public boolean isClassIgnored(Class<?> cls) {
    // isAssignableFrom means ignoring a class also ignores its subclasses; for example, ignoring
    // ViewGroup covers LinearLayout.
    return ignored.stream().anyMatch(item -> item instanceof Class && ((Class<?>) item).isAssignableFrom(cls));
  }

  @Override
  public boolean isViewIgnored(View view) {
    // A view is ignored if it was added itself or if its class or a superclass was added.
    return ignored.contains(view) || isClassIgnored(view.getClass());
  }

  @Override
  public void removeAutoTrackDisabledObject(Object target) {
    // Removes any entry, Class objects included.
    ignored.remove(target);
  }

  @Override
  public void setObjectTag(Object target, String tag) {
    // Weak keys let the tag disappear once the target is garbage collected.
    objectTags.put(target, tag);
  }

  @Override
  public void trackObjectEvent(Object target, JSONObject properties) {
    // The tag is the event name; an untagged object records under a null name.
    record("event", objectTags.get(target), properties);
  }

  @Override
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  // Switches.

  @Override
  public void setPrivacyMode(boolean enabled) {
    privacyMode = enabled;
  }

  @Override
  public boolean isPrivacyMode() {
    return privacyMode;
  }

  @Override
  public boolean isEnabled() {
    // Both the global TrackSwitch and this instance's privacy mode must allow recording.
    return TrackSwitch.isEnabled() && !privacyMode;
  }

  @Override
  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  @Override
  public boolean isDebug() {
    return debug;
  }

  @Override
  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  @Deprecated
  @Override
  public void setLegacyMode(boolean legacyMode) {
    // Sets the same switch that log checks.
    logging = legacyMode;
  }

  @Deprecated
  @Override
  public boolean isLoggingEnabled() {
    return logging;
  }

  @Override
  public void setPrivacyLogEnabled(boolean enable) {
    privacyLog = enable;
  }

  @Override
  public boolean isEncryptionEnabled() {
    return encryption;
  }

  @Override
  public boolean isAutoTrackEnabled() {
    return autoTrack;
  }

  /** Clears what the setters set; the header and switches go back to the options. */
  @Override
  public void resetState() {
    // The session, listeners, callbacks, storage, sender, encryptor and Config values are left
    // untouched.
    header = new JSONObject();
    defaultParams = new JSONObject();
    experimentConfig = new ExperimentConfig();
    trackerConfig.trackerKey = null;
    customHeaders.clear();
    globalParams.clear();
    eventParams.clear();
    keyValues.clear();
    excludedKeys.clear();
    whiteList.clear();
    ignored.clear();
    autoTrackClasses.clear();
    viewProperties.clear();
    objectTags.clear();
    // Privacy mode is cleared before fillHeader runs, so the refilled header gets a real device
    // id.
    privacyMode = false;
    privacyLog = false;
    if (options != null) {
      applyOptions();
      fillHeader();
    }
  }

  private void log(String message) {
    // With the default level 0 messages are written; raising it to Log.WARN (5) or above silences
    // them. In privacy mode they are written only if privacy logging is on.
    if (logging && logLevel <= Log.INFO && (!privacyMode || privacyLog)) {
      Log.i(TAG, message);
    }
  }

  // Other calls.

  /** Tracks a "deep_link" event with the uri and its query parameters. */
  @Override
  public void handleDeepLink(Uri uri) {
    JSONObject params = new JSONObject();
    put(params, "uri", uri.toString());
    for (String name : uri.getQueryParameterNames()) {
      // Query parameters go in after "uri", so a parameter named "uri" replaces it. A repeated
      // name keeps its first value.
      put(params, name, uri.getQueryParameter(name));
    }
    record("event", "deep_link", params);
  }

  @Override
  public void requestPermission(Activity activity, int requestCode) {
    // The result is delivered to the activity's onRequestPermissionsResult under requestCode.
    activity.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, requestCode);
  }

  /** Hex SHA-256 of the data and the scope's params, and of the header when isHeader. */
  @Override
  public String buildSignature(Context context, String signatureData, boolean isHeader, ParamsScope scope) {
    // The input is the data text followed by the scope params' JSON text and, when asked, the
    // header's JSON text.
    String input = signatureData + scopeParams(scope) + (isHeader ? getHeaderParams() : "");
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
      // %064x keeps leading zero bytes, so the result is always 64 hex digits.
      return String.format("%064x", new BigInteger(1, digest));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public RemoteConfig getRemoteConfig() {
    return remoteConfig;
  }

  @Override
  public TrackerConfig getTrackerConfig() {
    return trackerConfig;
  }

  @Override
  public Config getConfig() {
    return config;
  }

  /** The current JSON of one part: "header", "base" or "ab". */
  @Override
  public DataProvider getDataProvider(String type) {
    // The type is checked each time the provider is called. "header" gives a fresh copy, "base"
    // and "ab" give the live objects, and any other type gives null.
    return () -> switch (type) {
      case "header" -> getHeaderParams();
      case "base" -> getBaseParams();
      case "ab" -> experimentConfig.values;
      default -> null;
    };
  }

  private static JSONObject parse(String text) {
    try {
      // Both null input and text that is not a JSON object give null, so callers need only one
      // check.
      return text == null ? null : new JSONObject(text);
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * A shallow copy: source keys overwrite target keys, nested objects are shared, a null source
   * changes nothing, and target is returned so calls can be chained.
   */
  private static JSONObject merge(JSONObject target, JSONObject source) {
    if (source != null) {
      for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
        String key = keys.next();
        put(target, key, source.opt(key));
      }
    }
    return target;
  }

  private static void put(JSONObject json, String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      // Turns JSONException into an unchecked exception; for example, a NaN latitude in
      // setLocation is rejected here.
      throw new IllegalArgumentException(e);
    }
  }
}
