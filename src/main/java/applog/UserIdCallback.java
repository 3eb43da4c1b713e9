/*
 * Callback given a non-null UserIdInfo, an immutable holder whose only field, value, may be null.
 */
package applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface UserIdCallback {

  final class UserIdInfo {
    @Nullable
    public final String value;

    public UserIdInfo(@Nullable String value) {
      this.value = value;
    }
  }

  @k.d_2
  void onUserId(@NonNull UserIdInfo userIdInfo);
}
