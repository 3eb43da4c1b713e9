package applog;

import k.o0_2;
import k.q0_2;

public interface UserIdCallback {

  /**
   * Immutable holder. Its value is final and set only by the constructor.
   */
  final class UserIdInfo {
    @q0_2
    public final String value;

    public UserIdInfo(@q0_2 String value) {
      this.value = value;
    }
  }

  @k.d_2
  void onUserId(@o0_2 UserIdInfo userIdInfo);
}
