// Stand-in for the log server: a small HTTP collector on 127.0.0.1 (a free port) that keeps every
// body it receives and answers JSON with how many events the body carried.
package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogCollector implements AutoCloseable {
  public final List<byte[]> received = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public LogCollector() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = exchange.getRequestBody().readAllBytes();
      received.add(body);
      int events = 0;
      try {
        JSONArray array = new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONArray("events");
        events = array == null ? 0 : array.length();
      } catch (JSONException e) {
        // An encrypted body is kept as it came; its events are not counted.
      }
      byte[] reply = ("{\"received\":" + events + "}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
