/*
 * Static entry point that forwards calls to one shared AppLogApi, created when the class loads by
 * createInstance() as an AppLogInstance. Nearly every method is a one-line delegation with
 * unchanged arguments, so any validation or threading rules belong to that instance. initialize
 * and initializeWithActivity share a class lock and the initialized flag, so the first call of
 * either runs and later ones return early while the flag stays set; both fill in a default
 * database name before delegating. setTrackEnabled goes to the static TrackSwitch instead, and
 * later createInstance calls return instances the static methods do not use.
 */
package applog;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.oneid.IDBindCallback;

import config.Config;

import core.AppLogInstance;
import core.NetworkClient;
import core.Utils;

import crypto.Encryptor;

import event.DataProvider;
import event.EventSender;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k.m1_2;

import org.json.JSONException;
import org.json.JSONObject;

import remote.RemoteConfig;

import track.TrackSwitch;

/** 默认的外观类. */
public final class AppLog {
  /**
   * Built during static initialisation of AppLog, so touching any member of the class creates it;
   * being static final, it is the one object behind getInstance() and all delegating methods for
   * the life of the class.
   */
  public static final AppLogApi api = createInstance();
  /**
   * Raised only inside the synchronized blocks of initialize and initializeWithActivity, and never
   * lowered in this class; volatile so a read without the lock still sees the latest write.
   */
  public static volatile boolean initialized = false;

  /**
   * Returns that same shared object on every call; go through it for AppLogApi methods this class
   * does not forward, such as isReady, getLaunchCount, setLogLevel or attachContext.
   */
  public static AppLogApi getInstance() {
    return api;
  }

  public static void setLocation(float latitude, float longitude, String source) {
    api.setLocation(latitude, longitude, source);
  }

  public static void setCustomProperty(String key, Object value) {
    api.setCustomProperty(key, value);
  }

  @Deprecated
  public static void setLegacyMode(boolean enabled) {
    api.setLegacyMode(enabled);
  }

  public static void setTrackerKey(String trackerKey) {
    api.setTrackerKey(trackerKey);
  }

  public static void setChannel(@NonNull String channel) {
    api.setChannel(channel);
  }

  public static void setCustomHeaders(Map<String, String> extraHeaders) {
    api.setCustomHeaders(extraHeaders);
  }

  public static void setEventSender(EventSender sender) {
    api.setEventSender(sender);
  }

  public static void bindIdentity(Map<String, String> identities, IDBindCallback callback) {
    api.bindIdentity(identities, callback);
  }

  public static void setEncryptor(Encryptor encryptor) {
    api.setEncryptor(encryptor);
  }

  public static void setUserInfoJson(JSONObject userInfo) {
    api.setUserInfoJson(userInfo);
  }

  public static void setAppName(@NonNull String appName) {
    api.setAppName(appName);
  }

  public static void setGlobalParams(HashMap<String, Object> globalParams) {
    api.setGlobalParams(globalParams);
  }

  /**
   * Takes the same listener pair as setListeners below; whether earlier listeners are kept or
   * replaced is decided by the instance.
   */
  public static void addListeners(EventListener listener, EventStateListener stateListener) {
    api.addListeners(listener, stateListener);
  }

  public static void setAbTestParams(JSONObject params) {
    api.setAbTestParams(params);
  }

  public static void sendEncodedJson(JSONObject data, ResponseCallback callback) {
    api.sendEncodedJson(data, callback);
  }

  public static void setNetworkClient(@NonNull NetworkClient networkClient) {
    api.setNetworkClient(networkClient);
  }

  /**
   * Null is allowed by the annotation and forwarded as is; this method does not reject it.
   */
  public static void setAppId(@Nullable String appId) {
    api.setAppId(appId);
  }

  public static boolean isAutoTrackEnabled() {
    return api.isAutoTrackEnabled();
  }

  public static void setViewId(@NonNull View view, @NonNull String id) {
    api.setViewId(view, id);
  }

  public static RemoteConfig getRemoteConfig() {
    return api.getRemoteConfig();
  }

  public static void setDebug(boolean enable) {
    api.setDebug(enable);
  }

  public static void setObjectTag(Object target, String tag) {
    api.setObjectTag(target, tag);
  }

  public static boolean isStarted() {
    return api.isStarted();
  }

  /**
   * The one setter here that skips api: it flips the static TrackSwitch, and AppLogApi declares no
   * matching method, so the switch is not set on the shared instance.
   */
  public static void setTrackEnabled(boolean enable) {
    TrackSwitch.setEnabled(enable);
  }

  public static void setParamsProvider(ParamsProvider provider) {
    api.setParamsProvider(provider);
  }

  public static void setEncryptKey(@NonNull String encryptKey) {
    api.setEncryptKey(encryptKey);
  }

  /**
   * Both key and value may be null by annotation and are forwarded as is.
   */
  public static void setUserProperty(@Nullable String key, @Nullable String value) {
    api.setUserProperty(key, value);
  }

  public static void enableAutoTrackView(View decorView) {
    api.enableAutoTrackView(decorView);
  }

  public static boolean isClassIgnored(Class<?> cls) {
    return api.isClassIgnored(cls);
  }

  public static void trackObjectEvent(Object target, JSONObject viewProperties) {
    api.trackObjectEvent(target, viewProperties);
  }

  public static void trackViewProperties(View view, JSONObject viewProperties) {
    api.trackViewProperties(view, viewProperties);
  }

  /**
   * All four arguments pass straight through; AppLogApi names the second and third parameters
   * headers and flag, so read the implementation before relying on either name.
   */
  public static void initWithOptions(Context context, Map<String, String> encodedOaid, boolean useOaid,
      ParamsScope scope) {
    api.initWithOptions(context, encodedOaid, useOaid, scope);
  }

  public static boolean isViewIgnored(View view) {
    return api.isViewIgnored(view);
  }

  public static void requestPermission(@NonNull Activity activity, int requestCode) {
    api.requestPermission(activity, requestCode);
  }

  public static void setUserUniqueId(@NonNull String userUniqueId) {
    api.setUserUniqueId(userUniqueId);
  }

  @NonNull
  public static String getInstanceId() {
    return api.getInstanceId();
  }

  public static void setEventParams(String eventName, JSONObject params) {
    api.setEventParams(eventName, params);
  }

  @NonNull
  public static String getDeviceId() {
    return api.getDeviceId();
  }

  public static void enableViewTracking(View view) {
    api.enableViewTracking(view);
  }

  public static boolean isEncryptionEnabled() {
    return api.isEncryptionEnabled();
  }

  public static void setPrivacyLogEnabled(boolean enabled) {
    api.setPrivacyLogEnabled(enabled);
  }

  public static void setPrivacyMode(boolean enabled) {
    api.setPrivacyMode(enabled);
  }

  public static void addEventSink(EventSink eventSink) {
    api.addEventSink(eventSink);
  }

  public static JSONObject getViewProperties(View view) {
    return api.getViewProperties(view);
  }

  public static void setWhiteList(List<String> appIdList, boolean clear) {
    api.setWhiteList(appIdList, clear);
  }

  @NonNull
  public static String getInstallId() {
    return api.getInstallId();
  }

  public static void setSessionTimeout(long interval) {
    api.setSessionTimeout(interval);
  }

  public static void addAutoTrackClasses(Class<?>... classes) {
    api.addAutoTrackClasses(classes);
  }

  public static void setActivity(Activity activity) {
    api.setActivity(activity);
  }

  public static boolean isDebug() {
    return api.isDebug();
  }

  public static void trackEventWithParams(@NonNull String eventName, @Nullable JSONObject params) {
    api.trackEventWithParams(eventName, params);
  }

  /**
   * delayMs is an int handed on unchanged; its unit, bounds and handling of zero or negative
   * values are decided by the instance.
   */
  public static void trackEventDelayed(@NonNull String eventName, @Nullable JSONObject params, int delayMs) {
    api.trackEventDelayed(eventName, params, delayMs);
  }

  /**
   * Bundle-based counterpart of trackEvent; no conversion happens here, so both forms reach the
   * instance exactly as given.
   */
  public static void sendEvent(@NonNull String name, @Nullable Bundle params) {
    api.sendEvent(name, params);
  }

  public static void removeEventSink(EventSink eventSink) {
    api.removeEventSink(eventSink);
  }

  public static void trackViewEvent(View view, String eventName) {
    api.trackViewEvent(view, eventName);
  }

  @Deprecated
  public static String getLegacyId() {
    return api.getLegacyId();
  }

  public static void setPackageName(String packageName) {
    api.setPackageName(packageName);
  }

  public static void removeEventListener(EventListener listener) {
    api.removeEventListener(listener);
  }

  public static void setAdId(@NonNull String adId) {
    api.setAdId(adId);
  }

  public static void addIgnoredClasses(Class<?>... classes) {
    api.addIgnoredClasses(classes);
  }

  public static void setViewParams(View view, JSONObject params) {
    api.setViewParams(view, params);
  }

  public static Map<String, String> getExtraParams() {
    return api.getExtraParams();
  }

  @Nullable
  public static String getTrackerId() {
    return api.getTrackerId();
  }

  public static void trackCustomEvent(JSONObject data) {
    api.trackCustomEvent(data);
  }

  @Nullable
  public static JSONObject getBaseParams() {
    return api.getBaseParams();
  }

  /**
   * Null is permitted by the annotation; a UserIdCallback's onUserId takes a non-null UserIdInfo
   * whose value field may be null.
   */
  public static void setIdCallback(@Nullable UserIdCallback idCallback) {
    api.setIdCallback(idCallback);
  }

  @Deprecated
  public static boolean isLoggingEnabled() {
    return api.isLoggingEnabled();
  }

  /**
   * Named differently from the method it wraps: the result comes from api.getContext().
   */
  public static Context getAppContext() {
    return api.getContext();
  }

  public static void setKeyValue(@NonNull String key, @NonNull String value) {
    api.setKeyValue(key, value);
  }

  @NonNull
  public static JSONObject getHeaderParams() {
    return api.getHeaderParams();
  }

  public static void setAppKey(String appKey) {
    api.setAppKey(appKey);
  }

  @Nullable
  public static String getClientId() {
    return api.getClientId();
  }

  public static boolean isPrivacyMode() {
    return api.isPrivacyMode();
  }

  public static void setUserAccount(Account account) {
    api.setUserAccount(account);
  }

  public static boolean isEnabled() {
    return api.isEnabled();
  }

  /**
   * Initialises the shared instance once. The check, the flag update, the default name and the
   * delegate call all run under the AppLog.class lock shared with initializeWithActivity, so two
   * threads racing through either method cannot both reach the instance's initialisation.
   */
  public static void initialize(@NonNull Context context, @NonNull InitOptions config) {
    synchronized (AppLog.class) {
      // When warnIfTrue returns true for the flag, the method leaves before changing config or
      // calling the instance.
      if (Utils.warnIfTrue(initialized, "Default AppLog is initialized, please create another instance by " +
          "`AppLog.newInstance()`")) {
        return;
      }
      // Set before the default name and the delegate call, so the guard counts attempts: a later
      // call is turned away whether or not api.initialize completes.
      initialized = true;
      // TextUtils.isEmpty is true for null and for "", so either becomes applog_stats, while any
      // other name, even " ", is kept; the setter writes into the caller's own InitOptions object.
      if (TextUtils.isEmpty(config.getDbName())) {
        config.setDbName("applog_stats");
      }
      // Gets the same config object, now holding the default name if it had none.
      api.initialize(context, config);
    }
  }

  public static void trackEvent(@NonNull String eventName, @Nullable JSONObject params) {
    api.trackEvent(eventName, params);
  }

  public static void setUserIdValue(Long userIdValue) {
    api.setUserIdValue(userIdValue);
  }

  public static void setEventCallback(ResultCallback callback) {
    api.setEventCallback(callback);
  }

  public static void setDomain(@NonNull String domain) {
    api.setDomain(domain);
  }

  public static boolean isHeaderReady() {
    return api.isHeaderReady();
  }

  public static void addEventListener(EventListener listener) {
    api.addEventListener(listener);
  }

  public static void clearStorage() {
    api.clearStorage();
  }

  public static void trackActivity(Activity activity, JSONObject params) {
    api.trackActivity(activity, params);
  }

  public static void trackDialog(Dialog dialog, String name) {
    api.trackDialog(dialog, name);
  }

  public static void setDefaultParams(JSONObject defaults) {
    api.setDefaultParams(defaults);
  }

  public static void setExternalKey(String externalKey) {
    api.setExternalKey(externalKey);
  }

  public static void sendEventDelayed(@NonNull String name, @Nullable Bundle params, int delayInMs) {
    api.sendEventDelayed(name, params, delayInMs);
  }

  @NonNull
  public static String getUserAgent() {
    return api.getUserAgent();
  }

  public static DataProvider getDataProvider(@NonNull String type) {
    return api.getDataProvider(type);
  }

  @NonNull
  public static String getDeviceKey() {
    return api.getDeviceKey();
  }

  @NonNull
  public static String getAppVersion() {
    return api.getAppVersion();
  }

  @NonNull
  public static String getAppIdentity() {
    return api.getAppIdentity();
  }

  public static void setStorage(Storage storage) {
    api.setStorage(storage);
  }

  public static void sendJsonRequest(JSONObject data, ResponseCallback callback) {
    api.sendJsonRequest(data, callback);
  }

  public static void addEventCallback(ResultCallback callback) {
    api.addEventCallback(callback);
  }

  @Deprecated
  public static void setDeprecatedCallback(JsonCallback callback) {
    api.setDeprecatedCallback(callback);
  }

  @NonNull
  public static String getSessionKey() {
    return api.getSessionKey();
  }

  public static void startWithoutSession() {
    api.startWithoutSession();
  }

  public static void setEventFilter(EventFilter eventFilter) {
    api.setEventFilter(eventFilter);
  }

  /**
   * Overloaded by the JSONObject form below; Java picks the overload from the static argument
   * type, so a bare null argument does not compile here.
   */
  public static void setCustomHeader(String customHeader) {
    api.setCustomHeader(customHeader);
  }

  public static JsonCallback getProfile() {
    return api.getProfile();
  }

  /**
   * flags is passed on as the interface's eventType argument.
   */
  public static void setTrackingListener(int flags, SessionListener listener) {
    api.setTrackingListener(flags, listener);
  }

  /**
   * Named differently from the method it wraps: the value comes from api.getSessionId().
   */
  @NonNull
  public static String getSessionIdString() {
    return api.getSessionId();
  }

  public static void setUserProfile(JSONObject profile) {
    api.setUserProfile(profile);
  }

  @NonNull
  public static String getAbSdkVersion() {
    return api.getAbSdkVersion();
  }

  public static String buildSignature(Context context, String inputData, boolean isHeader, ParamsScope scope) {
    return api.buildSignature(context, inputData, isHeader, scope);
  }

  /**
   * Builds a fresh AppLogInstance on each call; only the one made while initialising api is
   * shared, so instances returned here are not the object the static methods delegate to.
   */
  public static AppLogApi createInstance() {
    return new AppLogInstance();
  }

  @NonNull
  public static String getUserAgentString() {
    return api.getUserAgentString();
  }

  public static void setContext(@NonNull Context context) {
    api.setContext(context);
  }

  /**
   * Same guarded path as initialize, with the same lock, flag and default database name, but it
   * ends in api.initializeWithActivity with the given activity; once either method has run, this
   * one returns early too.
   */
  public static void initializeWithActivity(@NonNull Context context, @NonNull InitOptions config, Activity activity) {
    synchronized (AppLog.class) {
      if (Utils.warnIfTrue(initialized, "Default AppLog is initialized, please create another instance by " +
          "`new AppLogInstance()`")) {
        return;
      }
      initialized = true;
      if (TextUtils.isEmpty(config.getDbName())) {
        config.setDbName("applog_stats");
      }
      api.initializeWithActivity(context, config, activity);
    }
  }

  public static void setCustomHeader(JSONObject header) {
    api.setCustomHeader(header);
  }

  /**
   * The five checked exceptions of the delegate propagate untouched, so callers must catch or
   * declare each of them.
   */
  public static void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException, JSONException {
    api.handleDeepLink(uri);
  }

  public static void removeAutoTrackDisabledObject(Object target) {
    api.removeAutoTrackDisabledObject(target);
  }

  public static void setPersistFlag(boolean persist, String flag) {
    api.setPersistFlag(persist, flag);
  }

  @NonNull
  public static Config getConfig() {
    return api.getConfig();
  }

  public static void setListeners(EventListener listener, EventStateListener stateListener) {
    api.setListeners(listener, stateListener);
  }

  @Nullable
  public static Storage getStorage() {
    return api.getStorage();
  }

  public static void setViewTag(@NonNull View view, @NonNull String tag) {
    api.setViewTag(view, tag);
  }

  @k.d_2
  public static void removeIdCallback(@Nullable UserIdCallback idCallback) {
    api.removeIdCallback(idCallback);
  }

  @m1_2
  public static void flushPending() {
    api.flushPending();
  }

  @m1_2
  public static void flush() {
    api.flush();
  }

  @Nullable
  public static <T> T getValue(String key, T defaultValue) {
    return api.getValue(key, defaultValue);
  }

  @Nullable
  public static EventFilter getEventFilter() {
    return api.getEventFilter();
  }

  public static void initContext(@NonNull Context context) {
    api.initContext(context);
  }

  @Nullable
  public static NetworkClient getNetworkClient() {
    return api.getNetworkClient();
  }

  public static void start() {
    api.start();
  }

  public static <T> T getValueOfType(String key, T defaultValue, Class<T> type) {
    return api.getValueOfType(key, defaultValue, type);
  }

  public static void resetSession() {
    api.resetSession();
  }

  @Nullable
  public static InitOptions getConfigOptions() {
    return api.getConfigOptions();
  }
}
