/*
 * Robolectric tests for setting up AppLog: the one-time static initialize, the factory with one
 * instance per app id, header and identity fields, parameter merging, and the global and privacy
 * switches. newLog and stored are shared with AppLogEventsTest. newLog builds an instance
 * initialized on the given database name, with the app id app- plus that name. stored returns that
 * instance's events in id order.
 */
package applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import track.TrackSwitch;

@RunWith(RobolectricTestRunner.class)
public class AppLogSetupTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /** A new instance initialised on its own database. */
  static AppLogApi newLog(Context context, String dbName) {
    // The app id is app- plus the database name, which later assertions rely on, for example
    // app-ident in the session key.
    InitOptions options = new InitOptions("app-" + dbName, "store");
    options.setDbName(dbName);
    AppLogApi log = AppLog.createInstance();
    log.initialize(context, options);
    return log;
  }

  static List<JSONObject> stored(AppLogApi log) {
    // Copies the values of the map, which load keeps in id order.
    return new ArrayList<>(log.getStorage().load().values());
  }

  @Test
  public void initializeOnceThenRefuses() throws Exception {
    // Clears the static flag so this test starts uninitialized, whatever ran before it.
    AppLog.initialized = false;
    InitOptions options = new InitOptions("setup-app", "store");
    AppLog.initialize(context, options);
    // When the options give no db name, the default database name applog_stats is used.
    assertEquals("applog_stats", AppLog.getInstance().getDataStore().getDatabaseName());
    assertTrue(AppLog.isStarted() && AppLog.getInstance().isReady());
    assertEquals(1, AppLog.getInstance().getLaunchCount());
    // The later initialize calls are ignored, so the first options and app id stay in place.
    AppLog.initialize(context, new InitOptions("other", "x"));
    AppLog.initializeWithActivity(context, new InitOptions("other", "x"), null);
    assertSame(options, AppLog.getConfigOptions());
    assertEquals("setup-app", AppLog.getAppIdentity());

    // Only the call passing true stores its map in the header's custom object, so the call passing
    // false leaves skipped out.
    AppLog.initWithOptions(context, Collections.singletonMap("oaid", "o-1"), true, ParamsScope.HEADER);
    AppLog.initWithOptions(context, Collections.singletonMap("skipped", "s"), false, ParamsScope.HEADER);
    JSONObject custom = AppLog.getHeaderParams().getJSONObject("custom");
    assertEquals("o-1", custom.getString("oaid"));
    assertFalse(custom.has("skipped"));

    AppLogApi log = AppLog.createInstance();
    // startWithoutSession starts the instance with an empty session id, and start later creates
    // one.
    log.startWithoutSession();
    assertTrue(log.isStarted() && log.getSessionId().isEmpty());
    log.start();
    assertFalse(log.getSessionId().isEmpty());
  }

  @Test
  public void factoryGivesOneInstancePerAppId() {
    // An empty app id gives null instead of an instance.
    assertNull(AppLogFactory.createInstance(""));
    AppLogApi first = AppLogFactory.createInstance("app-a");
    assertSame(first, AppLogFactory.createInstance("app-a"));
    assertNotEquals(first, AppLogFactory.createInstance("app-b"));
    // Instances from the factory are separate from the default AppLog instance.
    assertNotEquals(first, AppLog.getInstance());
    assertEquals("app-a", first.getAppIdentity());
  }

  @Test
  public void headerAndIdentity() throws Exception {
    // The android_id written here is expected back as the header's device_id.
    Settings.Secure.putString(context.getContentResolver(), "android_id", "dev-1");
    AppLogApi log = newLog(context, "ident");
    log.setAppName("Demo");
    log.setTrackerKey("tk");
    log.setExternalKey("ext");
    log.setCustomHeader("{\"h\":\"1\"}");
    log.setUserProperty("level", "3");
    JSONObject header = log.getHeaderParams();
    assertEquals("Demo", header.getString("app_name"));
    assertEquals("tk", header.getString("tracker_key"));
    assertEquals("1", header.getJSONObject("custom").getString("h"));
    assertEquals("3", header.getJSONObject("user_info").getString("level"));
    assertEquals("dev-1", header.getString("device_id"));
    assertEquals(log.getInstallId(), header.getString("install_id"));
    assertEquals("ext", log.getClientId());
    // The session key is the app id, an underscore, then the session id.
    assertEquals("app-ident_" + log.getSessionId(), log.getSessionKey());
    AppLogApi again = newLog(context, "ident");
    // The install id survives a new instance on the same database, while the instance id differs.
    assertEquals(log.getInstallId(), again.getInstallId());
    assertNotEquals(log.getInstanceId(), again.getInstanceId());

    List<String> told = new ArrayList<>();
    UserIdCallback kept = info -> told.add("kept " + info.value);
    UserIdCallback removed = info -> told.add("removed " + info.value);
    log.setIdCallback(kept);
    log.setIdCallback(removed);
    // Only kept stays registered, and the repeated u1 is reported once, so told gets kept u1 and
    // then kept 7.
    log.removeIdCallback(removed);
    log.setUserUniqueId("u1");
    log.setUserUniqueId("u1");
    log.setUserIdValue(7L);
    assertEquals(List.of("kept u1", "kept 7"), told);

    // bindIdentity reports the bound ids as JSON, and setUserProfile hands the profile to the
    // deprecated callback.
    log.bindIdentity(Collections.singletonMap("phone", "p1"), ids -> told.add("bound " + ids));
    log.setDeprecatedCallback(json -> told.add("profile " + json));
    log.setUserProfile(new JSONObject().put("age", 30));
    assertEquals(List.of("kept u1", "kept 7", "bound {\"phone\":\"p1\"}", "profile {\"age\":30}"), told);
  }

  @Test
  public void paramsReachTheirEventsAndHeader() throws Exception {
    AppLogApi log = newLog(context, "params");
    HashMap<String, Object> globals = new HashMap<>();
    globals.put("g", 1);
    log.setGlobalParams(globals);
    log.setEventParams("buy", new JSONObject().put("e", 2));
    log.setDefaultParams(new JSONObject().put("d", 3));
    log.setExcludedKeys(new String[] {"secret"});
    // The provider returns the scope's name, so events get p set to EVENT and the header gets p
    // set to HEADER.
    log.setParamsProvider(scope -> new HashMap<>(Collections.singletonMap("p", scope.name())));
    log.trackEvent("buy", new JSONObject().put("secret", "x").put("own", 4));
    log.trackEvent("view", null);
    List<JSONObject> events = stored(log);
    // The expected order is default, global, per-event, provider, then the event's own keys, with
    // secret removed by the excluded keys.
    assertEquals("{\"d\":3,\"g\":1,\"e\":2,\"p\":\"EVENT\",\"own\":4}", events.get(0).getJSONObject("params").toString());
    // The per-event params for buy do not reach the view event.
    assertFalse(events.get(1).getJSONObject("params").has("e"));
    assertEquals("HEADER", log.getHeaderParams().getString("p"));
    assertEquals(3, log.getBaseParams().getInt("d"));

    log.setAbTestParams(new JSONObject().put("color", "red"));
    log.setKeyValue("size", "L");
    assertEquals("red", log.getValue("color", "none"));
    assertEquals("L", log.getValue("size", "none"));
    assertEquals("none", log.getValue("missing", "none"));
    // Asking for an Integer when color holds red returns the default 0.
    assertEquals(Integer.valueOf(0), log.getValueOfType("color", 0, Integer.class));
  }

  @Test
  public void switchesStopEventsAndStartFromOptions() {
    AppLogApi log = newLog(context, "switches");
    // The global TrackSwitch turned off makes every instance report itself disabled and drop its
    // events.
    AppLog.setTrackEnabled(false);
    assertFalse(log.isEnabled());
    log.trackEvent("off", null);
    AppLog.setTrackEnabled(true);
    // Privacy mode disables only this instance and blanks its device id, so neither event is
    // stored.
    log.setPrivacyMode(true);
    assertFalse(log.isEnabled());
    assertEquals("", log.getDeviceId());
    log.trackEvent("private", null);
    assertTrue(log.getStorage().load().isEmpty());
    // Privacy mode leaves the global switch alone, and the earlier line turned that switch back
    // on.
    assertTrue(TrackSwitch.isEnabled());

    // By default auto tracking and logging are on, while debug and encryption are off.
    assertTrue(log.isAutoTrackEnabled() && log.isLoggingEnabled() && !log.isDebug() && !log.isEncryptionEnabled());
    InitOptions options = new InitOptions("app", "store");
    options.setAutoTrackEnabled(false);
    options.setLoggingEnabled(false);
    options.setDebug(true);
    options.setEncryptionEnabled(true);
    // Initializing an instance again still applies the flags from the new options.
    log.initialize(context, options);
    assertTrue(!log.isAutoTrackEnabled() && !log.isLoggingEnabled() && log.isDebug() && log.isEncryptionEnabled());
  }
}
