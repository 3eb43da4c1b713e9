/*
 * Runnable example that initializes one instance on its own database and points it at a local
 * LogCollector. It records two events, flushes them, and prints each upload body the collector
 * received as indented JSON.
 */
package applog;

import collector.LogCollector;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's example: mvn -q test -Dtest=AppLogExample. */
@RunWith(RobolectricTestRunner.class)
public class AppLogExample {
  @Test
  public void trackAndFlush() throws Exception {
    try (LogCollector collector = new LogCollector()) {
      AppLogApi log = AppLog.createInstance();
      InitOptions options = new InitOptions("example_app", "example_channel");
      options.setDbName("example");
      log.initialize(RuntimeEnvironment.getApplication(), options);
      log.setDomain(collector.url());
      log.trackEvent("app_open", new JSONObject().put("from", "example"));
      log.trackEvent("purchase", new JSONObject().put("amount", 3));
      log.flush();
      // Closes the database that the instance opened; flush has already run by this point.
      log.getDataStore().close();
      for (byte[] body : collector.received) {
        // toString(2) indents each nesting level by two spaces.
        System.out.println(new JSONObject(new String(body, StandardCharsets.UTF_8)).toString(2));
      }
    }
  }
}
