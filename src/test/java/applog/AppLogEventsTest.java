/*
 * Robolectric tests that drive AppLogApi instances through event recording, storage, sessions,
 * uploads to a local LogCollector, view tracking, deep links, signatures and permission requests.
 * Each test builds its own instance with AppLogSetupTest.newLog, on a database named after that
 * test, and reads back the saved events with stored. The told list collects, in order, every
 * message that the listener, sink and callbacks receive. Assertions can then check both what was
 * stored and the exact order of the notifications.
 */
package applog;

import static applog.AppLogSetupTest.newLog;
import static applog.AppLogSetupTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import collector.LogCollector;

import core.DataStore;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLogEventsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Log of callback messages for one test; each test method runs on a new instance, so the list
   * starts empty.
   */
  private final List<String> told = new ArrayList<>();

  /**
   * Reads the stored events in id order and keeps only each event's name; optString gives an empty
   * string for an event with no name.
   */
  private static List<String> names(AppLogApi log) {
    List<String> names = new ArrayList<>();
    for (JSONObject event : stored(log)) {
      names.add(event.optString("event"));
    }
    return names;
  }

  /** Records what each listener, sink and result callback is told. */
  private void listen(AppLogApi log) {
    // Only some overrides record anything: the listener's onEvent, onEventDetails, onEventSent and
    // onEventFailed, the sink's dropped and updated notices, and the callback's onResponse. The
    // others stay empty, so told holds just the messages the tests assert.
    log.setListeners(new EventListener() {
      @Override
      public void onEvent(String category, JSONObject event) {
        told.add("event " + category + " " + event.optString("event"));
      }

      @Override
      public void onEventDetails(String category, String event, String label, long delta, long time, String comment) {
        told.add("details " + label);
      }
    }, new EventStateListener() {
      @Override
      public void onEventLogged(JSONObject event) {
      }

      @Override
      public void onEventSent(JSONObject event) {
        told.add("sent " + event.optString("event"));
      }

      @Override
      public void onEventFailed(JSONObject event) {
        told.add("failed " + event.optString("event"));
      }
    });
    log.addEventSink(new EventSink() {
      @Override
      public void onEventRecorded(long runId, String event, JSONObject jsonObject) {
      }

      @Override
      public void onEventDropped(long logId, String event) {
        told.add("dropped " + event);
      }

      @Override
      public void onEventUpdated(long runId, String event, JSONObject jsonObject) {
        told.add("updated " + event);
      }
    });
    log.addEventCallback(new ResultCallback() {
      @Override
      public void onResponse(boolean success, JSONObject response) {
        told.add("response " + response);
      }

      @Override
      public void onDataResult(boolean success, JSONObject filePath) {
      }

      @Override
      public void onEventSent(String event, String logId, String trafficConf) {
      }

      @Override
      public void onEventFailed(String category, String event) {
      }

      @Override
      public void onRequestResult(boolean success, String type, String path, String url, String posted,
          String response, String result) {
      }
    });
  }

  @Test
  public void trackCallsRecordEventsAndTellListeners() throws Exception {
    AppLogApi log = newLog(context, "track");
    listen(log);
    // The filter returns false only for the event named refused, which is then expected to reach
    // nothing but the sink's dropped notice.
    log.setEventFilter((event, params) -> !event.equals("refused"));
    log.trackEvent("a", new JSONObject().put("x", 1));
    log.trackEventWithParams("b", null);
    Bundle bundle = new Bundle();
    bundle.putInt("n", 5);
    log.sendEvent("c", bundle);
    log.trackCustomEvent(new JSONObject().put("k", "v"));
    // Both delayed calls use a 100 ms delay on the main looper, so they are missing from the first
    // name check and appear only after idleFor advances the clock.
    log.trackEventDelayed("delayed", null, 100);
    log.sendEventDelayed("sent_delayed", null, 100);
    log.trackActivity(Robolectric.buildActivity(Activity.class).get(), null);
    log.trackDialog(new Dialog(context), "dialog");
    log.trackEvent("refused", null);
    // trackCustomEvent is stored under the name custom, and both trackActivity and trackDialog
    // store an event named page.
    assertEquals(List.of("a", "b", "c", "custom", "page", "page"), names(log));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    List<JSONObject> events = stored(log);
    // Index 2 is the sendEvent call, which shows that an int from the Bundle arrives as a params
    // value.
    assertEquals(5, events.get(2).getJSONObject("params").getInt("n"));
    assertEquals(log.getSessionId(), events.get(0).getString("session_id"));
    // Index 5 is the dialog's page event, and its params page holds the name that was passed in.
    assertEquals("dialog", events.get(5).getJSONObject("params").getString("page"));
    assertEquals(List.of("delayed", "sent_delayed"), names(log).subList(6, 8));
    // The expected order shows each page event followed by its details call, whose label is the
    // activity class name or the dialog name. The refused event produces a dropped notice and no
    // event message.
    assertEquals(List.of("event event a", "event event b", "event event c", "event custom custom", "event page page",
        "details android.app.Activity", "event page page", "details dialog", "dropped refused",
        "event event delayed", "event event sent_delayed"), told);
  }

  @Test
  public void storageIsSqliteUnlessReplaced() {
    AppLogApi log = newLog(context, "store");
    log.trackEvent("kept", null);
    // A second instance on the same database name sees the first instance's event, which shows the
    // events live in SQLite and not in the instance.
    assertEquals(List.of("kept"), names(newLog(context, "store")));
    // The null-named DataStore is in memory, so after the swap load sees only the events recorded
    // later.
    log.setStorage(new DataStore(context, null));
    log.trackEvent("elsewhere", null);
    assertEquals(List.of("elsewhere"), names(log));
    log.clearStorage();
    assertTrue(stored(log).isEmpty());
  }

  @Test
  public void sessionsRenewOnResetAndTimeout() throws Exception {
    AppLogApi log = newLog(context, "session");
    // The flags 1 | 2 are passed as given; the test asserts only that a reset reports end before
    // start.
    log.setTrackingListener(1 | 2, new SessionListener() {
      @Override
      public void onSessionStart(long timestamp) {
        told.add("start");
      }

      @Override
      public void onSessionEnd() {
        told.add("end");
      }

      @Override
      public void onSessionData(JSONObject appData) {
        told.add("data");
      }
    });
    String first = log.getSessionId();
    log.resetSession();
    assertNotEquals(first, log.getSessionId());
    assertEquals(List.of("end", "start"), told);
    // With a timeout of 1 and a 5 ms sleep between the two events, the second event is expected
    // under a new session id.
    log.setSessionTimeout(1);
    log.trackEvent("one", null);
    Thread.sleep(5);
    log.trackEvent("two", null);
    List<JSONObject> events = stored(log);
    assertNotEquals(events.get(0).getString("session_id"), events.get(1).getString("session_id"));
  }

  @Test
  public void flushDeliversBatchesAndKeepsThemOnFailure() throws Exception {
    try (LogCollector collector = new LogCollector()) {
      AppLogApi log = newLog(context, "deliver");
      listen(log);
      // Port 1 on localhost is expected to refuse the connection, so the first flush fails and the
      // event stays stored.
      log.setDomain("http://127.0.0.1:1/");
      log.trackEvent("a", null);
      log.flush();
      assertEquals(List.of("a"), names(log));
      // After the domain switches to the collector, the next flush sends the kept event a and the
      // new event b together in one batch of two, then empties storage.
      log.setDomain(collector.url());
      log.trackEvent("b", null);
      log.flush();
      assertTrue(stored(log).isEmpty());
      JSONObject batch = new JSONObject(new String(collector.received.get(0), StandardCharsets.UTF_8));
      assertEquals(2, batch.getJSONArray("events").length());
      assertEquals("app-deliver", batch.getJSONObject("header").getString("app_id"));
      // The failed upload reports failed a and a null response. The successful upload reports
      // updated and sent for each event, then the server's reply.
      assertEquals(List.of("event event a", "failed a", "response null", "event event b", "updated a", "sent a",
          "updated b", "sent b", "response {\"received\":2}"), told);

      InitOptions options = new InitOptions("secret-app", "store");
      options.setEncryptionEnabled(true);
      AppLogApi encrypted = AppLog.createInstance();
      encrypted.initialize(context, options);
      // With encryption on and a key set, the posted bytes must not contain the event name as
      // plain text. ISO-8859-1 maps every byte to one char, so any byte sequence can be searched.
      encrypted.setEncryptKey("key");
      encrypted.setDomain(collector.url());
      encrypted.trackEvent("hidden", null);
      encrypted.flushPending();
      assertFalse(new String(collector.received.get(1), StandardCharsets.ISO_8859_1).contains("hidden"));
      assertTrue(stored(encrypted).isEmpty());

      // An instance that is never initialized but has a storage and a domain is expected to skip
      // uploading on flushPending until start is called. The collector count therefore stays at 2
      // and then rises to 3.
      AppLogApi idle = AppLog.createInstance();
      idle.setStorage(new DataStore(context, null));
      idle.setDomain(collector.url());
      idle.trackEvent("later", null);
      idle.flushPending();
      assertEquals(2, collector.received.size());
      idle.start();
      idle.flushPending();
      assertEquals(3, collector.received.size());

      // The collector's JSON reply is expected through onJsonResult, and it reports 0 received for
      // the empty request.
      idle.sendJsonRequest(new JSONObject(), new ResponseCallback() {
        @Override
        public void onJsonResult(JSONObject response) {
          told.add("json " + response);
        }

        @Override
        public void onStringResult(String response) {
          told.add("string " + response);
        }
      });
      assertEquals("json {\"received\":0}", told.get(told.size() - 1));
    }
  }

  @Test
  public void viewsAndObjectsTrackTheirProperties() throws Exception {
    AppLogApi log = newLog(context, "views");
    FrameLayout layout = new FrameLayout(context);
    Button button = new Button(context);
    layout.addView(button);
    log.setViewId(button, "buy");
    log.setViewTag(button, "tag");
    log.setViewParams(button, new JSONObject().put("sku", 9));
    // The expected string lists the id, the tag, the custom params and then view_class, in that
    // order.
    assertEquals("{\"view_id\":\"buy\",\"view_tag\":\"tag\",\"sku\":9,\"view_class\":\"android.widget.Button\"}",
        log.getViewProperties(button).toString());
    log.trackViewEvent(button, "shown");
    log.trackViewProperties(button, new JSONObject().put("x", 1));
    // The told list serves only as an arbitrary object to tag.
    log.setObjectTag(told, "list_event");
    log.trackObjectEvent(told, null);
    // Once auto tracking is enabled on the layout, clicks on its child button record click events.
    log.enableAutoTrackView(layout);
    button.performClick();
    // Three clicks give only two click events, so one click while Button is in the ignore and
    // disable lists is expected to be dropped.
    log.addIgnoredClasses(Button.class);
    button.performClick();
    log.removeAutoTrackDisabledObject(Button.class);
    button.performClick();
    assertEquals(List.of("shown", "view", "list_event", "click", "click"), names(log));
    // Index 3 is the first click event, and its params carry the view id set earlier.
    assertEquals("buy", stored(log).get(3).getJSONObject("params").getString("view_id"));
  }

  @Test
  public void deepLinkSignatureAndPermission() throws Exception {
    AppLogApi log = newLog(context, "other");
    // The query parameters from and id are expected as string params of the first stored event.
    log.handleDeepLink(Uri.parse("app://open?from=ad&id=7"));
    JSONObject params = stored(log).get(0).getJSONObject("params");
    assertEquals("ad", params.getString("from"));
    assertEquals("7", params.getString("id"));
    String signature = log.buildSignature(context, "data", true, ParamsScope.HEADER);
    // The signature is 64 characters long, is the same for the same input, and changes when the
    // data changes.
    assertEquals(64, signature.length());
    assertEquals(signature, log.buildSignature(context, "data", true, ParamsScope.HEADER));
    assertNotEquals(signature, log.buildSignature(context, "other", true, ParamsScope.HEADER));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    log.requestPermission(activity, 42);
    // Robolectric's shadow records the request code of the last permission request, which must be
    // the 42 passed in.
    assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
  }
}
