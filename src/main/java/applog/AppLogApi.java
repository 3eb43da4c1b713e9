/*
 * Contract for one event-tracking instance: setup and start, identity and context setters, event
 * tracking in JSON and Bundle forms, view and class auto-track rules, listener, sink and callback
 * registration, network and storage hooks, and getters for ids and headers. The AppLog facade
 * forwards most of these to its shared instance, and AppLogFactory returns values of this type
 * obtained from InstanceRegistry by app id. Twelve methods have no AppLog counterpart and must be
 * called on an instance, for example the one from AppLog.getInstance(). Beyond its annotations and
 * the throws clause of handleDeepLink, nothing here fixes null handling or call order; that rests
 * with the implementation.
 */
package applog;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.oneid.IDBindCallback;

import config.Config;

import core.DataStore;
import core.ExperimentConfig;
import core.NetworkClient;
import core.TrackerConfig;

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

/**
 * AppLog 的接口。
 */
public interface AppLogApi {

  /**
   * The AppLog facade reaches this only through its locked, once-only static initialize, which may
   * first set a default database name on config; a caller holding an instance directly bypasses
   * both.
   */
  void initialize(@NonNull Context context, @NonNull InitOptions config);

  void initializeWithActivity(@NonNull Context context, @NonNull InitOptions config, Activity activity);

  /**
   * Has no AppLog counterpart; call it on an instance.
   */
  boolean isReady();

  void start();

  void setStorage(Storage storage);

  @Nullable
  Storage getStorage();

  DataStore getDataStore();

  /**
   * The facade forwards setEventSender and setEncryptor but neither getter, so reading them back
   * needs the instance.
   */
  EventSender getEventSender();

  void setEventSender(EventSender sender);

  void addEventSink(EventSink eventSink);

  void removeEventSink(EventSink eventSink);

  void clearStorage();

  void setEncryptor(Encryptor encryptor);

  Encryptor getEncryptor();

  void addEventCallback(ResultCallback callback);

  void enableAutoTrackView(View decorView);

  void enableViewTracking(View view);

  /**
   * No facade counterpart; no annotation here rules out a null array or null entries.
   */
  void setExcludedKeys(String[] items);

  void addIgnoredClasses(Class<?>... classes);

  boolean isClassIgnored(Class<?> cls);

  /**
   * AppLog.setTrackingListener passes its flags argument here.
   */
  void setTrackingListener(int eventType, SessionListener listener);

  void setListeners(EventListener listener, EventStateListener stateListener);

  void addListeners(EventListener listener, EventStateListener stateListener);

  void addAutoTrackClasses(Class<?>... classes);

  void setViewTag(@NonNull View view, @NonNull String tag);

  void setViewId(@NonNull View view, @NonNull String id);

  void setViewParams(View view, JSONObject params);

  void setCustomProperty(String key, Object value);

  void setObjectTag(Object target, String tag);

  void setEventFilter(EventFilter eventFilter);

  JSONObject getViewProperties(View view);

  void trackViewEvent(View view, String eventName);

  void trackViewProperties(View view, JSONObject properties);

  void trackObjectEvent(Object target, JSONObject properties);

  void sendJsonRequest(JSONObject jsonData, ResponseCallback callback);

  void sendEncodedJson(JSONObject jsonData, ResponseCallback callback);

  void setCustomHeader(String customHeader);

  void setCustomHeaders(Map<String, String> headers);

  void setAppName(@NonNull String appName);

  void setChannel(@NonNull String channel);

  void setAppId(@Nullable String appId);

  void setAppKey(String appKey);

  void setPersistFlag(boolean persistFlag, String extra);

  void setEncryptKey(@NonNull String encryptKey);

  void setUserUniqueId(@NonNull String userUniqueId);

  void setPrivacyLogEnabled(boolean enable);

  void setSessionTimeout(long timeout);

  void setDomain(@NonNull String domain);

  void setAdId(@NonNull String adId);

  void setLocation(float latitude, float longitude, String provider);

  void setPackageName(String packageName);

  void bindIdentity(Map<String, String> identityMap, IDBindCallback callback);

  void setGlobalParams(HashMap<String, Object> globalParams);

  void setIdCallback(@Nullable UserIdCallback userIdCallback);

  void setUserInfoJson(JSONObject jsonData);

  void setUserAccount(Account account);

  void setParamsProvider(ParamsProvider paramsProvider);

  void setNetworkClient(@NonNull NetworkClient networkClient);

  void setExperimentConfig(ExperimentConfig experimentConfig);

  void setTrackerKey(String trackerKey);

  void setDeprecatedCallback(JsonCallback jsonCallback);

  void setDebug(boolean debug);

  /**
   * Only setDebug and isDebug are exposed by AppLog; a numeric level is set on an instance.
   */
  void setLogLevel(int logLevel);

  @Deprecated
  void setLegacyMode(boolean legacyMode);

  void setAbTestParams(JSONObject abParams);

  void setEventParams(String eventName, JSONObject eventParams);

  void setDefaultParams(JSONObject defaultParams);

  void sendEvent(@NonNull String eventName, @Nullable Bundle params);

  void sendEventDelayed(@NonNull String eventName, @Nullable Bundle params, int delayMs);

  void trackEvent(@NonNull String eventName, @Nullable JSONObject properties);

  void trackEventDelayed(@NonNull String eventName, @Nullable JSONObject properties, int delayMs);

  void trackEventWithParams(@NonNull String eventName, @Nullable JSONObject eventParams);

  void trackCustomEvent(JSONObject eventData);

  void trackActivity(Activity activity, JSONObject properties);

  void trackDialog(Dialog dialog, String dialogName);

  boolean isAutoTrackEnabled();

  boolean isViewIgnored(View view);

  boolean isEnabled();

  boolean isStarted();

  @Deprecated
  boolean isLoggingEnabled();

  @NonNull
  String getUserAgentString();

  @NonNull
  JSONObject getHeaderParams();

  @NonNull
  Config getConfig();

  @Nullable
  InitOptions getConfigOptions();

  @Nullable
  JSONObject getBaseParams();

  /**
   * Wrapped by AppLog.getAppContext.
   */
  Context getContext();

  @NonNull
  String getSessionKey();

  @NonNull
  String getDeviceKey();

  /**
   * Wrapped by AppLog.getSessionIdString.
   */
  @NonNull
  String getSessionId();

  String getTrackerId();

  @NonNull
  String getAppIdentity();

  @NonNull
  String getInstanceId();

  @NonNull
  String getInstallId();

  @NonNull
  String getDeviceId();

  @NonNull
  String getAppVersion();

  @NonNull
  String getAbSdkVersion();

  @Nullable
  String getClientId();

  @NonNull
  String getUserAgent();

  @Deprecated
  String getLegacyId();

  Map<String, String> getExtraParams();

  JsonCallback getProfile();

  DataProvider getDataProvider(@NonNull String type);

  @Nullable
  NetworkClient getNetworkClient();

  @Nullable
  EventFilter getEventFilter();

  @Nullable
  <T> T getValue(String key, T defaultValue);

  <T> T getValueOfType(String key, T defaultValue, Class<T> type);

  RemoteConfig getRemoteConfig();

  /**
   * No AppLog counterpart.
   */
  int getLaunchCount();

  void resetSession();

  /**
   * resetSession is forwarded by the facade; resetState is not.
   */
  void resetState();

  /**
   * Declares five checked exceptions that the facade's handleDeepLink passes on unchanged.
   */
  void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
          InvocationTargetException, JSONException;

  /**
   * No facade counterpart, unlike getTrackerId.
   */
  @Nullable
  TrackerConfig getTrackerConfig();

  @m1_2
  void flushPending();

  @m1_2
  void flush();

  /**
   * The facade forwards setChannel but not this getter.
   */
  String getAppChannelName();

  void requestPermission(@NonNull Activity activity, int requestCode);

  String buildSignature(Context context, String signatureData, boolean isHeader, ParamsScope scope);

  void initContext(@NonNull Context context);

  /**
   * initContext is forwarded by AppLog; attachContext has no facade counterpart.
   */
  void attachContext(@NonNull Context context);

  /**
   * The facade names the second and third parameters encodedOaid and useOaid and passes them here
   * unchanged.
   */
  void initWithOptions(Context context, Map<String, String> headers, boolean flag, ParamsScope scope);

  void setEventCallback(ResultCallback callback);

  void addEventListener(EventListener listener);

  void removeEventListener(EventListener listener);

  @k.d_2
  void removeIdCallback(@Nullable UserIdCallback userIdCallback);

  void setActivity(Activity activity);

  void setPrivacyMode(boolean enabled);

  void setWhiteList(List<String> appIdList, boolean clear);

  void setExternalKey(String externalKey);

  void setKeyValue(@NonNull String key, @NonNull String value);

  void setUserProperty(@Nullable String key, @Nullable String value);

  void startWithoutSession();

  void setContext(@NonNull Context context);

  /**
   * String and JSONObject overloads of setCustomHeader share one name, so a null literal needs a
   * cast to pick one.
   */
  void setCustomHeader(JSONObject header);

  void setUserProfile(JSONObject profile);

  void removeAutoTrackDisabledObject(Object target);

  boolean isEncryptionEnabled();

  boolean isDebug();

  boolean isHeaderReady();

  boolean isPrivacyMode();

  void setUserIdValue(Long userIdValue);
}
