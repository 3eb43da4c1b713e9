package applog;

import k.o0_2;
import k.q0_2;

import org.json.JSONObject;

/**
 * Added through addEventSink and taken out through removeEventSink.
 */
public interface EventSink {

  void onEventRecorded(long runId, @o0_2 String event, @q0_2 JSONObject jsonObject);

  void onEventDropped(long logId, @o0_2 String event);

  void onEventUpdated(long runId, @o0_2 String event, @q0_2 JSONObject jsonObject);
}
