/*
 * Sends a byte body in a POST request with the caller's headers, then reads the whole reply as
 * UTF-8 text.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Posts request bodies over HTTP. */
public class NetworkClient {
  /** Posts the body and returns the reply text; throws on a connection failure or an error status. */
  public String post(String url, byte[] body, Map<String, String> headers) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body);
      }
      // A status of 400 or above throws before the reply is read, so callers get text only from
      // successful replies.
      if (connection.getResponseCode() >= 400) {
        throw new IOException("HTTP " + connection.getResponseCode());
      }
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, and the loop stops on any count that is not
        // positive.
        for (int n; (n = in.read(buffer)) > 0; ) {
          reply.write(buffer, 0, n);
        }
        return reply.toString(StandardCharsets.UTF_8.name());
      }
    } finally {
      // disconnect runs in finally, so the connection is released both on success and when an
      // exception is thrown.
      connection.disconnect();
    }
  }
}
