package applog;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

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
import k.o0_2;
import k.q0_2;

import org.json.JSONException;
import org.json.JSONObject;

import remote.RemoteConfig;

/**
 * AppLog 的接口。
 */
public interface AppLogApi {

  /**
   * Called through AppLog on the shared instance at most once, after the initialized flag is set
   * and the database name defaulted. Instances obtained elsewhere get no such guard.
   */
  void initialize(@o0_2 Context context, @o0_2 InitOptions config);

  /**
   * Reached through AppLog under the same lock, flag and database-name default as initialize.
   */
  void initializeWithActivity(@o0_2 Context context, @o0_2 InitOptions config, Activity activity);

  boolean isReady();

  void start();

  void setStorage(Storage storage);

  @q0_2
  Storage getStorage();

  DataStore getDataStore();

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

  void setExcludedKeys(String[] items);

  void addIgnoredClasses(Class<?>... classes);

  boolean isClassIgnored(Class<?> cls);

  /**
   * AppLog.setTrackingListener passes its flags argument here as eventType.
   */
  void setTrackingListener(int eventType, SessionListener listener);

  void setListeners(EventListener listener, EventStateListener stateListener);

  void addListeners(EventListener listener, EventStateListener stateListener);

  void addAutoTrackClasses(Class<?>... classes);

  void setViewTag(@o0_2 View view, @o0_2 String tag);

  void setViewId(@o0_2 View view, @o0_2 String id);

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

  void setAppName(@o0_2 String appName);

  void setChannel(@o0_2 String channel);

  void setAppId(@q0_2 String appId);

  void setAppKey(String appKey);

  void setPersistFlag(boolean persistFlag, String extra);

  void setEncryptKey(@o0_2 String encryptKey);

  void setUserUniqueId(@o0_2 String userUniqueId);

  void setPrivacyLogEnabled(boolean enable);

  void setSessionTimeout(long timeout);

  void setDomain(@o0_2 String domain);

  void setAdId(@o0_2 String adId);

  void setLocation(float latitude, float longitude, String provider);

  void setPackageName(String packageName);

  void bindIdentity(Map<String, String> identityMap, IDBindCallback callback);

  void setGlobalParams(HashMap<String, Object> globalParams);

  void setIdCallback(@q0_2 UserIdCallback userIdCallback);

  void setUserInfoJson(JSONObject jsonData);

  void setUserAccount(Account account);

  void setParamsProvider(ParamsProvider paramsProvider);

  void setNetworkClient(@o0_2 NetworkClient networkClient);

  void setExperimentConfig(ExperimentConfig experimentConfig);

  void setTrackerKey(String trackerKey);

  void setDeprecatedCallback(JsonCallback jsonCallback);

  void setDebug(boolean debug);

  void setLogLevel(int logLevel);

  @Deprecated
  void setLegacyMode(boolean legacyMode);

  void setAbTestParams(JSONObject abParams);

  void setEventParams(String eventName, JSONObject eventParams);

  void setDefaultParams(JSONObject defaultParams);

  void sendEvent(@o0_2 String eventName, @q0_2 Bundle params);

  void sendEventDelayed(@o0_2 String eventName, @q0_2 Bundle params, int delayMs);

  void trackEvent(@o0_2 String eventName, @q0_2 JSONObject properties);

  void trackEventDelayed(@o0_2 String eventName, @q0_2 JSONObject properties, int delayMs);

  void trackEventWithParams(@o0_2 String eventName, @q0_2 JSONObject eventParams);

  void trackCustomEvent(JSONObject eventData);

  void trackActivity(Activity activity, JSONObject properties);

  void trackDialog(Dialog dialog, String dialogName);

  boolean isAutoTrackEnabled();

  boolean isViewIgnored(View view);

  boolean isEnabled();

  boolean isStarted();

  @Deprecated
  boolean isLoggingEnabled();

  @o0_2
  String getUserAgentString();

  @o0_2
  JSONObject getHeaderParams();

  @o0_2
  Config getConfig();

  @q0_2
  InitOptions getConfigOptions();

  @q0_2
  JSONObject getBaseParams();

  Context getContext();

  @o0_2
  String getSessionKey();

  @o0_2
  String getDeviceKey();

  @o0_2
  String getSessionId();

  String getTrackerId();

  @o0_2
  String getAppIdentity();

  @o0_2
  String getInstanceId();

  @o0_2
  String getInstallId();

  @o0_2
  String getDeviceId();

  @o0_2
  String getAppVersion();

  @o0_2
  String getAbSdkVersion();

  @q0_2
  String getClientId();

  @o0_2
  String getUserAgent();

  @Deprecated
  String getLegacyId();

  Map<String, String> getExtraParams();

  JsonCallback getProfile();

  DataProvider getDataProvider(@o0_2 String type);

  @q0_2
  NetworkClient getNetworkClient();

  @q0_2
  EventFilter getEventFilter();

  /**
   * The result type is fixed by the caller through T. Use getValueOfType to also pass the expected
   * class.
   */
  @q0_2
  <T> T getValue(String key, T defaultValue);

  <T> T getValueOfType(String key, T defaultValue, Class<T> type);

  RemoteConfig getRemoteConfig();

  int getLaunchCount();

  void resetSession();

  void resetState();

  /**
   * Declares reflection and JSON exceptions, so every caller must handle or rethrow them.
   * AppLog.handleDeepLink rethrows them.
   */
  void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
          InvocationTargetException, JSONException;

  @q0_2
  TrackerConfig getTrackerConfig();

  @m1_2
  void flushPending();

  @m1_2
  void flush();

  String getAppChannelName();

  void requestPermission(@o0_2 Activity activity, int configId);

  /**
   * AppLog.buildSignature passes isHeader as isEncrypted and its l10n scope as callback, in these
   * positions.
   */
  String buildSignature(Context context, String signatureData, boolean isEncrypted, ParamsScope callback);

  void initContext(@o0_2 Context context);

  void attachContext(@o0_2 Context context);

  /**
   * AppLog.initWithOptions passes encodedOaid as headers and useOaid as flag.
   */
  void initWithOptions(Context context, Map<String, String> headers, boolean flag, ParamsScope callback);

  void setEventCallback(ResultCallback callback);

  void addEventListener(EventListener listener);

  void removeEventListener(EventListener listener);

  @k.d_2
  void removeIdCallback(@q0_2 UserIdCallback userIdCallback);

  void setActivity(Activity activity);

  void setPrivacyMode(boolean enabled);

  void setWhiteList(List<String> appIdList, boolean clear);

  void setExternalKey(String externalKey);

  void setKeyValue(@o0_2 String key, @o0_2 String value);

  void setUserProperty(@q0_2 String key, @q0_2 String value);

  void startWithoutSession();

  void setContext(@o0_2 Context context);

  void setCustomHeader(JSONObject header);

  void setUserProfile(JSONObject profile);

  void removeAutoTrackDisabledObject(Object target);

  boolean isEncryptionEnabled();

  boolean isDebug();

  boolean isHeaderReady();

  boolean isPrivacyMode();

  void setUserIdValue(Long userIdValue);
}
